package com.pelnotia.new_graph_handling.listeners;

/**
 * onDragEnd gets the base InteractiveEvent, so implementations cannot count on movement or
 * velocity data.
 */
public interface MotionListener
{

	/**
	 * fired whenever finger is moved at all
	 * @param e
	 * @return true iff finger should still be registered as unpressed regardless of previous events
	 */
	public boolean onMovement(MotionEvent e);

	/**
	 * fired whenever motion is performed and finger is not released 
	 * @param e
	 * @return true iff finger should still be registered as unpressed regardless of previous events
	 */
	public boolean onDrag(MotionEvent e);

	/**
	 * indicate the motion is really over
	 * @param e
	 */
	public boolean onDragEnd(InteractiveEvent e);

}

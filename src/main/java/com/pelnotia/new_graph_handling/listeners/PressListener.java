package com.pelnotia.new_graph_handling.listeners;

/**
 * Both callbacks get the base InteractiveEvent, with no movement or button data.
 */
public interface PressListener
{
	/**
	 * fired whenever the screen is touched down
	 * @param e
	 * @return true if listener does what it needs to do on its own.
	 */
	public boolean onPress(InteractiveEvent e);
	
	/**
	 * fired whenever the screen is released
	 * @param e
	 * @return true if listener does what it needs to do on its own.
	 */
	public boolean onRelease(InteractiveEvent e);
}

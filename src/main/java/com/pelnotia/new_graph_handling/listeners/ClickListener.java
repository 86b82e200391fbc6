package com.pelnotia.new_graph_handling.listeners;

/**
 * listener interface to register clicks and double clicks and react to it.
 *
 */
public interface ClickListener 
{
	/**
	 * fired by the interaction portal whenever relevant click event occured
	 * @param c click event object
	 * @return true iff you executed an action under this click. 
	 */
	public boolean onClick(ClickEvent c);
	
	/**
	 * fired by the interaction portal whenever relevant double click event occured
	 * @param c click event object
	 * @return true iff you executed an action under this click. 
	 */
	public boolean onDoubleClick(ClickEvent c);
}

package com.pelnotia.new_graph_handling.listeners;

/**
 * activated once there is an event to zoom 
 * in or out on the component.
 *
 */
public interface ZoomListener
{
	
	
	/**
	 * fired whenever the zooming is supposed to occur 
	 * @param z the zoom event describing the amount, factor and position of the zoom
	 * @return true if caller this is responsible for zooming of the canvas.
	 * false if caller should propagate this zoom event somehow.
	 */
	public boolean onZoom(ZoomEvent z);


}

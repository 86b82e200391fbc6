package com.pelnotia.new_graph_handling.listeners;

import com.pelnotia.sys_abstraction.InteractionInterpreter;

/**
 * given a zoom amount you should zoom (or unzoom)
 * according to the current centered zoom factor
 *
 */
public class ZoomEvent extends InteractiveEvent
{
	private int zoomAmount;
	/**
	 * -1 means no factor. isZoomByFactor tests >= 0, so a factor of 0 counts as set.
	 */
	private float zoomByFactor = -1f;



	/**
	 * here i dont set a zoom amount for you,
	 * but instead tell the zooming operation
	 * to zoom by a fixed ratio.
	 * @param zoomFactor
	 */
	public ZoomEvent(InteractionInterpreter caller,float zoomFactor)
	{

		// x = y = -1 makes this event neither zoom-to-position nor fixed.
		super(caller,-1 ,-1);
		this.zoomByFactor=zoomFactor;
	}	
	/**
	 * constructs an instance of this class with level of zoom amount in delta pixels.
	 * @param amount
	 */
	public ZoomEvent(InteractionInterpreter caller,int amount)
	{
		super(caller,-1,-1);
		this.zoomAmount = amount;
	}

	/**
	 * constructs an instance of this class that zoomes by the amount parameter
	 * on simulated x,y pixels
	 * @param watchX
	 * @param watchY
	 * @param amount
	 */
	public ZoomEvent(InteractionInterpreter caller,int watchX,int watchY,int amount)
	{
		// A negative watch coordinate disables zoom-to-position. A negative x with y != -1 also
		// reads as fixed.
		super(caller,watchX,watchY);
		this.zoomAmount =amount;
	}
	/**
	 * 
	 * @param caller
	 * @param zoomAmount how much to zoom.
	 * @param isFixed if true will scale the graph no matter what, if false
	 * zooms only if where last event occured has an actual graph data.
	 */
	public ZoomEvent(InteractionInterpreter caller,int zoomAmount, boolean isFixed)
	{
		// isFixed is encoded as x = -1, y = 0. With false, the event equals the amount-only
		// constructor's (-1, -1).
		super(caller,-1,isFixed?0:-1);
		this.zoomAmount = zoomAmount;
	}
	
	public int getZoomAmount() 
	{
		return zoomAmount;
	}
	
	public void setZoomAmount(int zoomAmount)
	{
		this.zoomAmount = zoomAmount;
	}
	
	public boolean isZoomToPosition()
	{
		return getX() >=0 && getY()>=0;
	}
	
	public boolean isFixedZoom()
	{
		return getX() <0 && getY()!=-1;
	}
	
	public float getZoomFactor()
	{
		return zoomByFactor;
	}
	
	public boolean isZoomByFactor()
	{
		return zoomByFactor>=0;
	}
	public void setZoomFactor(float factor)
	{
		zoomByFactor=factor;
	}
	
}

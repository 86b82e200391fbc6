/*
 * Holds the screen pixel of one input event together with the interpreter that produced it.
 * Listeners can read or move the coordinates, and can hand over a fallback task that the
 * interpreter runs only when no listener consumes the event.
 */
package com.pelnotia.new_graph_handling.listeners;

import com.pelnotia.sys_abstraction.InteractionInterpreter;
import com.pelnotia.sys_abstraction.InteractiveTask;

/**
 * an input event at screen pixel x,y, made by an interaction interpreter.
 * equality is identity: the interpreter keys its fallback tasks by the event object.
 */
public class InteractiveEvent
{
	/**
	 * Receives the fallback task, keyed by this object; the one-argument constructor leaves x and
	 * y at zero.
	 */
	private InteractionInterpreter caller;
	private int x;
	private int y;

	public InteractiveEvent(InteractionInterpreter caller)
	{
		this.caller=caller;
	}

	public InteractiveEvent(InteractionInterpreter caller,int x,int y)
	{
		this.caller=caller;
		this.x=x;
		this.y=y;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x=x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y=y;
	}

	/**
	 * runs the task after this event's dispatch unless a listener consumes the event.
	 */
	public void runIfNotConsumed(InteractiveTask task)
	{
		caller.runIfNotConsumed(this,task);
	}
}

/*
 * A click at x, y that records whether the right button was used; the three-argument constructor
 * leaves that flag false.
 */
package com.pelnotia.new_graph_handling.listeners;

import com.pelnotia.sys_abstraction.InteractionInterpreter;

public class ClickEvent extends InteractiveEvent
{
	private boolean isRightButton;
	public ClickEvent(InteractionInterpreter caller,int x,int y)
	{
		super(caller,x,y);
		
	}
	public ClickEvent(InteractionInterpreter caller,int x,int y,boolean isRightButton)
	{
		super(caller,x,y);
		this.isRightButton=isRightButton;
		
	}
	
	public boolean isRightButton()
	{
		return isRightButton;
	}

}

/*
 * A pointer event with a position and movement deltas, or a page request whose direction sits in
 * x. set refills position and deltas in place, and a velocity can be attached that is cleared when
 * read.
 */
package com.pelnotia.new_graph_handling.listeners;

import com.pelnotia.sys_abstraction.InteractionInterpreter;

public class MotionEvent extends InteractiveEvent
{
	/**
	 * Page requests store these in x; the checks below also test isPageMoveRequest, so an ordinary
	 * event at x = -1 is not taken as a page move.
	 */
	public static final int PAGE_LEFT = -1;
	public static final int PAGE_RIGHT = -2;
	private int movex;
	private int movey;
	private boolean isRightClick = false;
	private float velocity=0;
	private boolean isVelocitySet=false;
	/**
	 * indicates that we want the dispatcher return a page forward or backward
	 */
	private boolean isPageMoveRequest=false;
	public MotionEvent(InteractionInterpreter caller,int x,int y,int movex,int movey)
	{
		super(caller,x,y);
		this.movex=movex;
		this.movey=movey;
	}
	
	public MotionEvent(InteractionInterpreter caller,int movePageRequest)
	{
		super(caller,movePageRequest,0);
		this.isPageMoveRequest=true;
	}
	public MotionEvent(InteractionInterpreter caller)
	{
		super(caller);
	}
	public int getMovex()
	{
		return movex;
	}
	public void setMovex(int movex)
	{
		this.movex=movex;
	}
	
	public int getMovey()
	{
		return movey;
	}
	public void setMovey(int movey)
	{
		this.movey=movey;
	}

	public boolean isPageLeftReq()
	{
		return getX() ==PAGE_LEFT && isPageMoveRequest;
	}
	public boolean isPageRightReq()
	{
		return getX() ==PAGE_RIGHT && isPageMoveRequest;
	}
	
	public void set(int x,int y,int movex,int movey)
	{
		setX(x);
		setY(y);	
		setMovex(movex);
		setMovey(movey);
	}
	
	public void set(int x,int y)
	{
		setX(x);
		setY(y);	

	}

	public boolean isRightClick()
	{
		return isRightClick;
	}
	
	public void setRightClick(boolean isRightClick)
	{
		this.isRightClick=isRightClick;
	}

	public void setVelocity(float velocityX)
	{
		isVelocitySet=true;
		this.velocity=velocityX;
	}
	/**
	 * Reading consumes the value: it returns the stored velocity, then resets it to 0 and clears
	 * isVelocitySet, so a second call returns 0.
	 */
	public float getVelocity()
	{	
		float res =velocity;
		isVelocitySet=false;
		velocity=0;
		return res;
	}
	
	public boolean isVelocitySet()
	{
		return isVelocitySet;
	}
}

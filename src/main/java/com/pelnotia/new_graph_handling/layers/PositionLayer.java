/*
 * Draws one horizontal bar for the span during which the user held a body position, at level 1 to
 * 4 for back, front, left or right. The two-event constructor takes the level from the starting
 * event's name and the span end from the following event. paint converts both ends to pixels,
 * skips spans wholly off one side, and cuts spans running past an edge at the screen border. The
 * no-argument constructor and the two setters fill the same fields directly.
 */
package com.pelnotia.new_graph_handling.layers;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.sessiondata.SUEvent;

public class PositionLayer implements Layer {
	/**
	 * Start of the span in the same time units as event timestamps.
	 */
	private long ts;
	
	//start/end of when user took this position
	private long nextts;
	private SUEvent event;
	/**
	 * Level stays -1 when the event name matches none of the four turn events.
	 */
	private int focusedx = -1;
	//the height of this position
	private int height = -1;
	
	static final int BACK_H = 1;
	static final int FRONT_H = 2;
	static final int LEFT_H = 3;
	static final int RIGHT_H = 4;
	/**
	 * Level of the following event; it copies height when there is none, and stays 0 when the
	 * following event has another name.
	 */
	private int nextEventHeight;
	
	private boolean shouldPaint;
	
	public PositionLayer(){
		
	}
	
	public PositionLayer( SUEvent e,SUEvent next) {
		this.event = e;
		setPosition(e);
		ts = e.getTimestamp();
		if (next== null){
			nextts = -1;
			nextEventHeight = height;
		}
		else{
			nextts = next.getTimestamp();
			if (next.getEvent().equals("UserTurnToBack")){
				nextEventHeight = BACK_H;
			}else if (next.getEvent().equals("UserTurnToFront")){
				nextEventHeight = FRONT_H;
			}else if (next.getEvent().equals("UserTurnToLeft")){
				nextEventHeight = LEFT_H;
			}else if (next.getEvent().equals("UserTurnToRight")){
				nextEventHeight = RIGHT_H;
			}
		}
	}
	
	private void setPosition(SUEvent e){
		if (e.getEvent().equals("UserTurnToBack")){
			height = BACK_H;
		}else if (e.getEvent().equals("UserTurnToFront")){
			height = FRONT_H;
		}else if (e.getEvent().equals("UserTurnToLeft")){
			height = LEFT_H;
		}else if (e.getEvent().equals("UserTurnToRight")){
			height = RIGHT_H;
		}
	}

	public void paint(Painter painter,ScreenSimulator screen) {
		//if there is no next, we have no idea when this lasts
		if (nextts == -1){ 
			// The final position has nextts -1 and is never drawn, since its end is unknown.
			return;
		}
		
		int pixelx = (int)screen.toPixelsX(ts);
		int pixelnext = (int)screen.toPixelsX(nextts);
		
		// Skipped only when both ends fall off the same side; a span crossing the whole screen
		// still draws.
		if ((pixelx == ScreenSimulator.OUT_LEFT && pixelnext == ScreenSimulator.OUT_LEFT) ||
			(pixelx == ScreenSimulator.OUT_RIGHT && pixelnext == ScreenSimulator.OUT_RIGHT))
			return;
	
		int pixely = (int)  screen.toPixelsY(height); //y 
		int pixelnexty  = (int) screen.toPixelsY(nextEventHeight);
		
		if (pixely == ScreenSimulator.OUT_BOTTOM || pixelnexty == ScreenSimulator.OUT_BOTTOM || (pixely == ScreenSimulator.OUT_TOP && pixelnexty == ScreenSimulator.OUT_TOP))
			return;

		// A negative end is replaced by the right edge and a negative start by the left edge, so
		// the bar is cut at the screen border.
		if (pixelnext < 0)
			pixelnext = screen.getX() + screen.getW();
		if (pixelx <0)
			pixelx = screen.getX();
		
		// The bar is 10 pixels tall with its top at this position's level; nextEventHeight only
		// takes part in the off-screen test above.
		painter.fillRect(pixelx, pixely, 
				pixelnext - pixelx, 10);
	}
	
	public void setAsRightestEvent(SUEvent e, SUEvent suEvent, ScreenSimulator screen) {
		this.shouldPaint = true;
		setPosition(e);
		// The start becomes the left visible time rounded to the nearest unit, so the bar begins
		// at the screen edge.
		this.ts = (long)  (screen.getMinVisibleValueX() +0.5);
		this.nextts = suEvent.getTimestamp();
	}
	
	public long getTS(){
		return ts;
	}

	public void setFocusedEvent(SUEvent suEvent, int i) {
		this.shouldPaint = true;
		setPosition(suEvent);
		this.focusedx = i;
		
	}

}

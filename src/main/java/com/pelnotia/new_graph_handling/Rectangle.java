package com.pelnotia.new_graph_handling;

import java.io.Serializable;

/**
 * A simple rectangle similar to java.awt.Rectangle, with int fields.
 */
public class Rectangle implements Serializable{
	
	/** the x coordinate */
	public int x;
	/** the y coordinate */
	public int y;
	/** the height */
	public int height;
	/** the width */
	public int width;
	

	public void set(int newX, int newY, int newWidth, int newHeight) {
		this.x = newX;
		this.y = newY;
		this.width = newWidth;
		this.height = newHeight;
	}
	
	/**
	 * Tests if the point is inside the rectangle, boundaries included.
	 * @return <code>true</code> if point is inside rectangle, otherwise
	 * return <code>false</code>
	 */
	public boolean contains(int px, int py){
		// Both edges count, so x 10 with width 5 accepts px 10 through 15, six values. A negative
		// width or height contains no point.
		return x <= px && px <= x+width 
					   && y <= py && py <= y+height;
	}

	public void set(Rectangle r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	public Rectangle(){
		
	}

	public int getY(){
		return y;
	}

	/**
	 * Same as set(Rectangle): both copy all four fields.
	 */
	public void setBounds(Rectangle r) {
		x=r.x;
		y=r.y;
		width = r.width;
		height = r.height;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x; this.y = y; this.width = width; this.height = height;
	}
}

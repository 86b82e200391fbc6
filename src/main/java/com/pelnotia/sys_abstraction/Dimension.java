/*
 * Holds a width and height as public doubles that callers read through the getters, write directly
 * or replace together with setSize; the empty constructor leaves both at zero.
 */
package com.pelnotia.sys_abstraction;

/**
 * A mutable width and height pair, in pixels or dp as the caller uses it.
 */
public class Dimension {

	public double width;
	public double height;

	public Dimension() {
	}

	public Dimension(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}
}

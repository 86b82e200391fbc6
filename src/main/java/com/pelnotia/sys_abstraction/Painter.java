/*
 * Declares the drawing operations callers run against a painter implementation. These cover text
 * at a position with optional angle and height or width arguments; stroke, int colours, gradients
 * and transparency; lines, polygons, plain, rounded and shadowed rectangles, and images. It also
 * declares a queue of posted Runnables and save/restore calls.
 */
package com.pelnotia.sys_abstraction;

import com.pelnotia.new_graph_handling.Rectangle;

public interface Painter {
	void paintStringH(String text, int x, int y, int h);
	
	void paintStringH(String s, int x, int y, int l, double angle);
	
	Dimension getStringSizeH(String s, int l, Dimension out);
	
	Dimension getStringSize(String s, Dimension out);
	
	void paintStringW(String s, int x, int y, int l);
	
	void paintStringW(String s, int x, int y, int l, double angle);
	
	void paintString(String s, int x, int y);
	
	void setStroke(float f);
	
	float getStroke();
	
	void setGradient(int x1, int y1, int startColor, int x2, int y2, int endColor);
	
	void setColor(final int color);
	
	void paintPolygon(int[] x, int[] y);
	
	void fillRect(int left, int top, int w, int h);
	
	void fillRect(Rectangle r);
	
	void paintLine(int x1, int y1, int x2, int y2);
	
	void paintLines(final int[] x, final int[] y, final int n);
	
	void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
	
	void fillRoundRect(Rectangle r, int arcWidth, int arcHeight);
	
	void fillShadowedRect(Rectangle r, int arcWidth, int arcHeight);
	
	/**
	 * The image is typed as Object, so each implementation decides which image class it accepts.
	 */
	void drawImage(Object img, int left, int top, int width, int height);
	
	boolean hasPosts();
	
	void runPostedRunnables();
	
	void post(Runnable runnable);
	
	int getColor();
	
	void setTransparency(double tranp);
	
	double getTransparency();
	
	void save();
	
	void restore();
		
}

package com.pelnotia.layer_abstraction;

import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;

/**
 * This interface represents a drawable element that paints itself into the area of the given screen.
 */
public interface Layer {
	/**
	 * Paints into the area the screen currently reports; dividers set that area before each call.
	 */
	public void paint(Painter paintSink, ScreenSimulator screen);
}

/*
 * Single-method callback through which code can ask for a redraw.
 */
package com.pelnotia.sys_abstraction;

public interface Repainter {
	void repaint();
}

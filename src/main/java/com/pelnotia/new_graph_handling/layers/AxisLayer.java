/*
 * Draws the y and x axis lines along the left and bottom of the plot area with a vertical gradient
 * and a 5-pixel stroke, inside save and restore so the painter settings don't leak.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;

public class AxisLayer implements Layer {
	public static final int STROKE_AXIS = 5;

	@Override
	public void paint(Painter painter, ScreenSimulator screen) {
		painter.save();
		painter.setColor(Color.WHITE);
		int x = screen.getX();
		int y = screen.getY();
		int w = screen.getW();
		int h = screen.getH();
		painter.setGradient(screen.getX(), screen.getY(),
				Color.parseColor("#FCFCFC"), screen.getX(),
				screen.getY() + screen.getH(), Color.parseColor("#A8CDE2"));
		painter.setStroke(STROKE_AXIS);
		// Offset left by the stroke width so the line sits outside the plot, and extended past the
		// bottom to meet the x axis.
		painter.paintLine(x - STROKE_AXIS, y, x - STROKE_AXIS, y+h+STROKE_AXIS);
		painter.paintLine(x - STROKE_AXIS, y+h, x+w, y+h);
		painter.restore();
	}

}

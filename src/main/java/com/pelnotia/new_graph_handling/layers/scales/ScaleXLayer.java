/*
 * Draws the X axis of a graph: translucent vertical grid lines at fixed pixel steps, then a
 * rotated time label under each line. paint copies the screen bounds and painter into fields that
 * both helpers read, so the helpers only work when called from paint, between its save and
 * restore.
 */
package com.pelnotia.new_graph_handling.layers.scales;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.Constants;
import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Dimension;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.sessiondata.Utils;

public class ScaleXLayer implements Layer
{
	private static final int STROKE_LINES = 1;
	public static final Dimension GRID_BOX = GuiUtils.dpToPixels(new Dimension(18.0, 12.0));
	/**
	 * 7/200 = 0.035 of the plot height; with h = 400 a grid line reaches 5 + 14 = 19 px below the
	 * plot and labels start 7 px below it.
	 */
	private static final double LINE_FACTOR = 1.0 * 7 / 200;
	private static final double ROTATION_THETA = Math.PI/12.0;
	private ScreenSimulator screen;
	private int x;
	private int y;
	private int w;
	private int h;
	private Painter p;
	@Override
	public void paint(Painter p, ScreenSimulator screen)
	{
			p.save();
			p.setColor(Color.BLACK);
			x=screen.getX();
			y=screen.getY();
			w=screen.getW();
			h=screen.getH();
			this.screen = screen;
			this.p = p;
			p.setStroke(STROKE_LINES);
			p.setTransparency(0.3f);
			drawVerticalGrid();
			p.setTransparency(1.0);
			drawHorizonalScalars();
			p.restore();
	}
	
	private void drawHorizonalScalars()
	{
		p.setColor(Constants.MAIN_FONT_COLOR);
		// Counting i down from w places labels at x, x+step and so on; i > 0 skips the right edge
		// x+w, which the grid loop still draws.
		for(int i = w;i>0;i-=GRID_BOX.width)
		{
			int tempx = x+w-i;
			String value = Utils.getTimeMilliFormat((long)screen.toSimulatedX(tempx)+500);
			p.paintStringW(""+value, tempx, (int) (y+h+(h*LINE_FACTOR)/2), (int) GRID_BOX.width, ROTATION_THETA);
		}
		
	}


	private void drawVerticalGrid()
	{
		p.setColor(Color.BLACK);
		for(double i = w;i>=0;i-=GRID_BOX.getWidth())
		{
			double tempx = x+w-i;

			p.paintLine((int)tempx, y,(int)tempx, (int) (y+h+5+(h*LINE_FACTOR)));
		}
	}
}

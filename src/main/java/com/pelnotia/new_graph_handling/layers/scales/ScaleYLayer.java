/*
 * Draws the Y axis: translucent horizontal grid lines every DYN_GRID_BOX height, then a value
 * label left of each row. paint copies bounds and painter into protected fields and sets the row
 * height through handleGrid before drawing, and the helpers and subclass overrides read that
 * state. DYN_GRID_BOX is static, so every instance shares one row height.
 */
package com.pelnotia.new_graph_handling.layers.scales;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.Constants;
import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Dimension;
import com.pelnotia.sys_abstraction.Painter;
import com.obtarex.util.DebugUtils;

public class ScaleYLayer implements Layer
{
	protected static final int STROKE_LINES = 1;
	protected static final Dimension GRID_BOX = GuiUtils.dpToPixels(new Dimension(18.0, 12.0));
	protected static Dimension DYN_GRID_BOX = GuiUtils.dpToPixels(new Dimension(18.0, 12.0));
	protected static final double LINE_FACTOR =1 * 7.0 / 200;
	protected static final double ROTATION_THETA = Math.PI/8.0;
	protected ScreenSimulator screen;
	protected int x;
	protected int y;
	protected int w;
	protected int h;
	protected Painter p;
	protected final static Dimension dimension = new Dimension();
	public void paint(Painter p, ScreenSimulator screen)
	{
			p.save();
			this.x=screen.getX();
			this.y=screen.getY();
			this.w=screen.getW();
			this.h=screen.getH();
			this.screen = screen;
			this.p = p;
			handleGrid();
			// A zero-sized box would make the loops step by 0 and never end, so painting stops
			// here with an exception instead.
			if(DYN_GRID_BOX.height*DYN_GRID_BOX.width==0||GRID_BOX.height*GRID_BOX.width==0)
				throw new RuntimeException("DYN GRID BOX "+DebugUtils.toString(DYN_GRID_BOX)+DebugUtils.toString(GRID_BOX));
			p.setStroke(STROKE_LINES);
			p.setTransparency(0.3f);
			drawHorizonalGrid();
			p.setTransparency(1.0);
			drawVerticalScalars();
			p.restore();
	}
	
	protected void drawVerticalScalars()
	{
		p.setColor(Constants.MAIN_FONT_COLOR);
		// Rows are walked upward from the bottom y+h and stop once less than half a row is left;
		// with h = 100 and a 30 px row, labels go at i = 100, 70 and 40.
		for(double i = h;i >= DYN_GRID_BOX.getHeight()/2;i-=DYN_GRID_BOX.getHeight())
		{
			double tempy = y+i;
			paintScalar(tempy);
		}
		
	}
	
	protected void paintScalar(double tempy)
	{

		String s = getScalar(tempy);
		// dimension is one static object reused for every label, bounding the text to half a row
		// box.
		dimension.setSize((int)DYN_GRID_BOX.getWidth()/2, (int)DYN_GRID_BOX.getHeight()/2);
		Dimension size = p.getStringSize(s, dimension);
		int width = (int) size.getWidth();
		int height = (int) size.getHeight();
		p.paintStringH(s, x-width-5,(int) (tempy-height), (int) GRID_BOX.getHeight()/2);
	}
	
	protected String getScalar(double tempy)
	{
		return ""+(int)screen.toSimulatedY(tempy);
	}
	
	private void drawHorizonalGrid()
	{
		p.setColor(Color.BLACK);
		for(double i = h;i>=0;i-= DYN_GRID_BOX.getHeight())
		{
			double tempy = y+i;
			//TODO remove hard coded value for long arm
			p.paintLine((int) (x-5-(w*LINE_FACTOR)), (int)tempy, x+w, (int)tempy);
		}
	}
	

	protected void handleGrid()
	{
		int minVal = (int) screen.getMinValueY();
		double gridHeight = 0;
		// gridHeight is 0, so the row height always ends up as GRID_BOX's height.
		DYN_GRID_BOX.setSize(GRID_BOX.getWidth(), Math.max(gridHeight,GRID_BOX.getHeight()));
		
	}
}

/*
 * Paints a thin strip just below the drawing area: a faint black shadow one pixel right and two
 * pixels down, then an opaque white strip over it. Both strips start a twentieth of the width left
 * of the area and are 5% wider than it. save and restore keep the painter state unchanged for the
 * next layer.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.GuiUtils;
import com.pelnotia.new_graph_handling.Rectangle;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Dimension;
import com.pelnotia.sys_abstraction.Painter;

/*
 * shadow on the edge of the screen.
 */
public class SeparatorLayer implements Layer {
	/**
	 * Strip thickness of 2 dp converted to pixels; only the height is used.
	 */
	private Dimension stripSize = GuiUtils.dpToPixels(new Dimension(2,2));
	private Rectangle mRec = new Rectangle();

	public SeparatorLayer() {

	}

	public void paint(Painter painter, ScreenSimulator screen) {

		painter.save();
		painter.setColor(Color.BLACK);
		painter.setTransparency(0.1);
		mRec.setBounds(screen.getX() - screen.getW() / 20 + 1, screen.getY() + screen.getH() + 2, 
				(int)(screen.getW() * 1.05), (int) stripSize.height) ;
		painter.fillRect(mRec);
		painter.setTransparency(1);
		painter.setColor(Color.WHITE);
		mRec.setBounds(screen.getX() - screen.getW() / 20, screen.getY() + screen.getH(), 
				(int)(screen.getW() * 1.05), (int) stripSize.height) ;
		painter.fillRect(mRec);
		painter.restore();
	}
}

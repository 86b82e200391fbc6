/*
 * Paints a single text centred in its area and sized to the area's height, in the colour given to
 * setColor or else the painter's current colour.
 */
package com.pelnotia.new_graph_handling.layers;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;

public class LabelLayer implements Layer {

	private String mText;

	/**
	 * False until setColor runs, so a layer with no colour set keeps whatever colour the painter
	 * already has.
	 */
	private boolean isColorSet = false;

	private int color;

	public LabelLayer() {

	}

	public void setText(String text) {
		this.mText = text;
	}

	@Override
	public void paint(Painter painter, ScreenSimulator screen) {
		painter.save();
		if (isColorSet) {
			painter.setColor(color);
		}
		
		painter.paintStringH(mText,screen.getX()+screen.getW()/2, screen.getY() + screen.getH()/2, screen.getH());
		painter.restore();
	}

	public void setColor(int color) {
		this.isColorSet = true;
		this.color = color;
	}
}

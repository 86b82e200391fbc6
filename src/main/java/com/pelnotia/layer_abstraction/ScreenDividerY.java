package com.pelnotia.layer_abstraction;

import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;

/**
 * Divides the screen vertically, according to the weights of each layer.
 */
public class ScreenDividerY extends ScreenDivider {

	@Override
	void syncPaint(Painter p, ScreenSimulator s) {
		// With no layers nothing is painted and the screen area is left unchanged.
		if (layers.size() > 0) {
			int x = s.getX();
			int y = s.getY();
			int w = s.getW();
			int h = s.getH();
			// With h=550, space 0.5 and wSum 5.5, spacing is 50 and a weight-1 layer gets 100
			// pixels.
			int spacing = (int)(h*(space/wSum));
			int currY = y+spacing;
			for (int i=0; i<layers.size()-1; i++) {
				Layer l = layers.get(i);
				int layerSize = (int)(h*(wHash.get(layers.get(i))/wSum));
				s.setPixels(x, currY, w, layerSize);
				l.paint(p, s);
				currY = currY+layerSize+spacing; // move past this layer and the gap after it.
			}
			// handle the last layer.
			s.setPixels(x, currY, w, h-(currY-y)-spacing*2); // extend the layer to the end of the screen - all rounding lost goes to the last layer.
			layers.get(layers.size()-1).paint(p, s);
			// Restores the full area, because every layer shares this screen object and it was
			// narrowed for each one.
			s.setPixels(x, y, w, h);
		}
	}
}

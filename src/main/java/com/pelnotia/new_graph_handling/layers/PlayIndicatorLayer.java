/*
 * Draws a green vertical line through the full screen height at a timestamp supplied from outside,
 * but only while painting is switched on. Atomic fields let the two setters run apart from paint
 * without locking.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.sys_abstraction.Painter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Green line representing playing session through this time instant.
 */
public class PlayIndicatorLayer implements Layer {
	private final AtomicLong mTS = new AtomicLong();
	private final AtomicBoolean shouldPaint = new AtomicBoolean();

	public void paint(Painter painter, ScreenSimulator screen) {
		// disable indications if not playing
		if (!shouldPaint.get())
			return; 
		
		// A result at or left of pixel zero is not drawn, so a timestamp before the visible range
		// shows no line.
		int x = (int) screen.toPixelsX(mTS.get());
		//only paint when needed
		if (x <= 0)
			return;

		painter.setColor(Color.GREEN);
		// The stroke width is saved and put back so later layers keep theirs; the colour is reset
		// to black, not to its previous value.
		float size = painter.getStroke();
		painter.setStroke(3);
		painter.paintLine(x, screen.getY(), x, screen.getY() + screen.getH());
		painter.setStroke(size);
		painter.setColor(Color.BLACK);
	}

	public void setTSToIndicate(long ts) {
        mTS.set(ts);
	}
    
    public void setShouldPaint(boolean should) {
        shouldPaint.set(should);
    }
}

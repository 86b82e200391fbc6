/*
 * Turns a session's algorithm events into graph overlays. Each pair of successive algorithm-state
 * events becomes a translucent coloured time band, and every other algorithm event becomes a pin.
 * The constructor builds both lists once from the events handler, and add maps a state name to a
 * band colour. paint draws all bands before all pins, so the pins stay on top. Every band uses one
 * Rectangle owned by the outer class and fills it through the screen before drawing.
 */
package com.pelnotia.new_graph_handling.layers;

import android.graphics.Color;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.Rectangle;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.algorithm.SnoreAlgorithm;
import com.lanneren.sessiondata.SUEvent;
import com.lanneren.sessiondata.handlers.EventsHandler;

import java.util.ArrayList;
import java.util.Collection;

public class AlgorithmLayer implements Layer {

	/**
	 * One fill colour per algorithm state; add picks the colour whose state name matches.
	 */
	private final int LONG_SILENCE = Color.parseColor("#002FFF");
	private final int PROCESS_SILENCE = Color.parseColor("#006C8A");
	private final int PROCESS_NOISE = Color.parseColor("#8A0000");
	private final int LONG_NOISE = Color.parseColor("#FF0000");
	private final int NUDGE = Color.parseColor("#00FF2F");
	private final int WAIT_AFTER_NUDGE = Color.parseColor("#007315");
	
	/**
	 * Bands in event order, each spanning one state event up to the next state event.
	 */
	private final ArrayList<ColorLayer> colors = new ArrayList<AlgorithmLayer.ColorLayer>();

	/**
	 * Scratch rectangle reused by every ColorLayer paint, so the bands are drawn one at a time
	 * through it.
	 */
	private final Rectangle rect = new Rectangle();
	
	private final ArrayList<PinLayer> mPins = new ArrayList<PinLayer>();
	
	private final Session s;
	private final GraphLayer gl;

	public AlgorithmLayer(Session s, GraphLayer gl) {
		EventsHandler eventsHandler = s.getSessionData().getEventsHandler();
		Collection<? extends SUEvent> events = eventsHandler.getAlgorithmEvents();

		this.s = s;
		this.gl = gl;
		
		// prev holds the latest state event and survives non-state events, so the sequence state
		// A, pin, state B still yields one band from A to B; the last state event never gets a
		// band because no state follows it.
		SUEvent prev = null;
		for (SUEvent next : events) {
			if ( prev != null && 
					prev.getEvent().equals("EVENT_INTERNAL_ALGORITHM_STATE")
					&& next.getEvent().equals("EVENT_INTERNAL_ALGORITHM_STATE")
					) {
				add(prev, next);
			}
			if ( next.getEvent().equals("EVENT_INTERNAL_ALGORITHM_STATE") ) {
				prev = next;
			}
			else {
				mPins.add(new PinLayer(s, next, gl));
			}
		}
	}
	
	

	private void add(SUEvent prev, SUEvent next) {
		// The state is read from the PARAM_SNORE_COUNT setting of the earlier event; a value
		// matching none of the six state names adds no band.
		String state = prev.getSettings("PARAM_SNORE_COUNT");
		if (state.equals(SnoreAlgorithm.AlgorithmState.LONG_SILENCE.name())) {
			colors.add(new ColorLayer(prev.getTimestamp(), next.getTimestamp(), LONG_SILENCE));
			
		} 
		else if (state.equals(SnoreAlgorithm.AlgorithmState.PROCESS_SILENCE.name())) {
			colors.add(new ColorLayer(prev.getTimestamp(), next.getTimestamp(), PROCESS_SILENCE));
			
		}
		else if (state.equals(SnoreAlgorithm.AlgorithmState.PROCESS_NOISE.name())) {
			colors.add(new ColorLayer(prev.getTimestamp(), next.getTimestamp(), PROCESS_NOISE));
			
		}
		else if (state.equals(SnoreAlgorithm.AlgorithmState.LONG_NOISE.name())) {
			colors.add(new ColorLayer(prev.getTimestamp(), next.getTimestamp(), LONG_NOISE));
			
		}
		else if (state.equals(SnoreAlgorithm.AlgorithmState.WAIT_AFTER_NUDGE.name())) {
			colors.add(new ColorLayer(prev.getTimestamp(), next.getTimestamp(), WAIT_AFTER_NUDGE));
			
		}
		else if (state.equals(SnoreAlgorithm.AlgorithmState.NUDGE.name())) {
			colors.add(new ColorLayer(prev.getTimestamp(), next.getTimestamp(), NUDGE));
			
		}
	}
	
	@Override
	public void paint(Painter painter, ScreenSimulator screen) {
		
		for (ColorLayer c : colors) {
			c.paint(painter, screen);
		}
		
		for (PinLayer p : mPins) {
			p.paint(painter, screen);
		}
		
	}
	
	private class ColorLayer implements Layer {

		private final long start, end;
		private final int fillColor; 
		
		public ColorLayer(long start, long end, int fillColor) {
			this.start = start;
			this.end = end;
			this.fillColor = fillColor;
		}
		
		@Override
		public void paint(Painter painter, ScreenSimulator screen) {
			// The caller's colour is saved so the finally block can restore it along with full
			// opacity, including after the early return.
			int color = painter.getColor();
			try {
				painter.setTransparency(0.3);
				
				Rectangle r = screen.toBoundaryX(start, end, rect);
				// A null result means the interval is not on screen, so nothing is drawn.
				if ( r == null ) {
					return;
				}
				
				painter.setColor(Color.BLACK);
				// Timestamps differ in milliseconds, so a gap of 1500 prints as 1.50sec, centred
				// horizontally and a quarter of the way down the band.
				painter.paintString(String.format("%.2fsec", ((double)(end - start) / 1000.)), rect.x + rect.width / 2, rect.y + rect.height / 4);
				
				painter.setColor(fillColor);
				painter.fillRect(rect);
			}
			finally {
				painter.setTransparency(1.0);
				painter.setColor(color);
			}
			
		}
	}

}

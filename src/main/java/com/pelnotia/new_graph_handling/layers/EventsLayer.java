/*
 * Keeps a pin list in step with the session's events. The constructor fills it from the
 * displayable events and registers for clicks on the graph layer. The data-change callbacks later
 * add or drop pins, and clicks are passed on to the pins.
 */
package com.pelnotia.new_graph_handling.layers;

import com.pelnotia.layer_abstraction.Layer;
import com.pelnotia.new_graph_handling.ScreenSimulator;
import com.pelnotia.new_graph_handling.listeners.ClickEvent;
import com.pelnotia.new_graph_handling.listeners.ClickListener;
import com.pelnotia.lorrizo.db.DataChangeListener;
import com.pelnotia.lorrizo.db.datatypes.Session;
import com.pelnotia.sys_abstraction.Painter;
import com.lanneren.sessiondata.SUEvent;
import com.lanneren.sessiondata.handlers.EventsHandler;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A layer that holds a pin layer for each displayable event of a session and paints them together.
 */
public class EventsLayer implements Layer, DataChangeListener<SUEvent>, ClickListener {

	private final ArrayList<PinLayer> mPins = new ArrayList<PinLayer>();
	/**
	 * Guards mPins in paint, onAddition, onRemoval and onClick, because data callbacks and
	 * painting both touch the list.
	 */
	private final Object lock = new Object();
	
	private final Session session;
	private final GraphLayer mGraphLayer;

	public EventsLayer(Session session, GraphLayer gl) {
		EventsHandler eventsHandler = session.getSessionData().getEventsHandler();
		Collection<? extends SUEvent> events = eventsHandler.getEvents();
		
		this.session = session;
		mGraphLayer = gl;
		mGraphLayer.addClickListener(this);

		for (SUEvent e : events) {
			if (!e.isDisplayable()) {
				continue;
			}
			mPins.add(new PinLayer(session, e, gl));
		}
	}

	@Override
	public void paint(Painter painter, ScreenSimulator screen) {
		// The pins are iterated and changed only under the lock.
		synchronized (lock) {
			for (PinLayer e : mPins) {
				e.paint(painter, screen);
			}
		}
	}

	@Override
	public void onAddition(SUEvent e) {
		// Non-displayable events get no pin, matching the constructor's filter.
		if (!e.isDisplayable()) {
			return;
		}
		synchronized (lock) {
			mPins.add(new PinLayer(session, e, mGraphLayer));
		}
	}

	@Override
	public void onRemoval(SUEvent e) {
		PinLayer p = null;
		synchronized (lock) {
			// The scan does not stop at a match, so if two pins hold equal events the later one is
			// removed; only one pin goes per call.
			for (PinLayer pin : mPins) {
				if (pin.getEvent().equals(e)) {
					p = pin;
				}
			}
			if (p != null)
				mPins.remove(p);
		}

	}

	@Override
	public void onUpdate(SUEvent t, SUEvent newT) {
	}

	@Override
	public boolean onClick(ClickEvent e) {
		// Right-button clicks are left to other listeners.
		if (e.isRightButton()) {
			return false;
		}
		boolean shouldRepaint = false;
		synchronized (lock) {
			// Every pin sees the click even after one returns true; the results are OR-ed into the
			// repaint flag.
			for (int i = 0; i < mPins.size(); i++) {
				shouldRepaint |= mPins.get(i).onClick(e);
			}
		}
		return shouldRepaint;
	}

	@Override
	public boolean onDoubleClick(ClickEvent e) {
		return false;
	}

}

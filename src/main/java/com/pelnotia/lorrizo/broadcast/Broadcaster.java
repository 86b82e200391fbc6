/*
 * Holds the listeners for one event class in a list and calls each of them, in registration order,
 * when an event is broadcast.
 */
package com.pelnotia.lorrizo.broadcast;

import java.util.ArrayList;

public class Broadcaster {
	
	private ArrayList<BroadcastListener> listeners;
	
	public Broadcaster() {
		listeners = new ArrayList<BroadcastListener>();
	}
	
	
	/**
	 * Returns false for a listener already present by equals, so each listener is called at most
	 * once per broadcast.
	 */
	public boolean register(BroadcastListener listener) {
		if(listeners.contains(listener)) {
			return false;
		} else {
			return listeners.add(listener);
		}
	}
	
	public boolean unregister(BroadcastListener listener) {
		return listeners.remove(listener);
	}
	
	
	public void broadcast(BroadcastEvent broadcastEvent) {
		for(BroadcastListener l : listeners) {
			l.onBroadcast(broadcastEvent);
		}
	}

	
}

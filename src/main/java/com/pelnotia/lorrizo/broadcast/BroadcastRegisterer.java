/*
 * Maps each event class to the Broadcaster for that class. A Broadcaster is created the first time
 * a listener registers for the class, and BroadcastEvent.broadcast() looks up its own runtime
 * class here. getInstance() lazily creates one shared instance, though the public constructor also
 * allows separate ones.
 */
package com.pelnotia.lorrizo.broadcast;

import java.util.HashMap;

public class BroadcastRegisterer
{

	private HashMap<Class, Broadcaster> broadcastHash;

	private static BroadcastRegisterer instance = null;

	public BroadcastRegisterer() {
		broadcastHash = new HashMap<Class, Broadcaster>();
	}

	public static BroadcastRegisterer getInstance() {
		if(instance == null) {
			instance = new BroadcastRegisterer();
		}
		return instance;
	}

	/**
	 * The key is the exact class passed, which must match the event's runtime class for it to be
	 * delivered.
	 */
	public <T extends BroadcastEvent> void registerListener(Class<T> broadcastType, BroadcastListener it) {
		Broadcaster bc = broadcastHash.get(broadcastType);
		if(bc == null) {
			broadcastHash.put(broadcastType, bc = new Broadcaster());
		}

		bc.register(it);
	}



	/**
	 * Unknown types are ignored, and the Broadcaster stays in the map after its last listener
	 * leaves.
	 */
	public <T extends BroadcastEvent> void unregisterListener(Class<T> broadcastType, BroadcastListener it) {
		Broadcaster bc = broadcastHash.get(broadcastType);
		if(bc != null) {
			bc.unregister(it);
		}
	}

	public <T extends BroadcastEvent> Broadcaster getBroadcaster(Class<T> broadcastType) {
		return broadcastHash.get(broadcastType);
	}

}

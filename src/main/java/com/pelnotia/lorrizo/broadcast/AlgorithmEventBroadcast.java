/*
 * Broadcast event that hands an algorithm event to listeners through the public SUEvent field.
 */
package com.pelnotia.lorrizo.broadcast;

import com.pelnotia.lorrizo.db.datatypes.events.EventAlgorithmEvent;
import com.lanneren.sessiondata.SUEvent;

public class AlgorithmEventBroadcast extends BroadcastEvent {
	
	public SUEvent event;

	public AlgorithmEventBroadcast(EventAlgorithmEvent rEvent) {
		event = rEvent;
	}

}

/*
 * Builds the user event logged when listening starts, stamped with the current threshold.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.sessiondata.SUEvent;

public class EventStartListenning extends SUEvent {

	public EventStartListenning(double threshold) {
		super(threshold);     
		setEvent("Start Listening");
		setEventType(TYPE_USER_EVENT);
	}

}

/*
 * Builds the user event logged when listening stops, stamped with the current threshold.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.sessiondata.SUEvent;

public class EventStopListenning extends SUEvent {

	public EventStopListenning(double threshold) {
		super(threshold);
		setEvent("Stop Listening");
		setEventType(TYPE_USER_EVENT);
	}

}

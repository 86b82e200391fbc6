package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.sessiondata.SUEvent;

public class EventContinue extends SUEvent {


	/**
	 * A type 0 event named "Continue", stamped with the given threshold.
	 */
	public EventContinue(double threshold) {
		super(threshold);
		
		setEvent("Continue");
		setEventType(TYPE_APP_EVENT);
	}

}

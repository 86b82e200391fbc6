/*
 * Builds an internal event marking the start of a recording, with the threshold and the clip name.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.sessiondata.SUEvent;

public class EventStartRecording extends SUEvent {

	public EventStartRecording(double threshold, String clipName) {
		super(threshold);
		
		setEvent("StartRecording");
		setEventType(TYPE_INT_EVENT);
		setSetting("Clip", clipName);
	}

}

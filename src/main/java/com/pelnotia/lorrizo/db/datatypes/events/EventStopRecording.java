/*
 * Builds an internal event marking the end of a recording, with the threshold and the clip name.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.sessiondata.SUEvent;

public class EventStopRecording extends SUEvent {

	public EventStopRecording(double threshold, String clipName) {
		super(threshold);
		
		setEvent("StopRecording");
		setEventType(TYPE_INT_EVENT);
		setSetting("Clip", clipName);
	}

}

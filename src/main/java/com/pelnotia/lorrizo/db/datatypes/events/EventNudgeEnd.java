/*
 * Builds an internal event marking a nudge's end, recording as true/false strings whether
 * vibration and sound were used.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.sessiondata.SUEvent;

public class EventNudgeEnd extends SUEvent {

	public EventNudgeEnd(String fileSound, boolean vib) {
		setEventType(TYPE_INT_EVENT);
		setEvent("Nudge stopped");
		setSetting("withVibration", "" + vib) ;
		setSetting("withSound", "" + (fileSound != null));
	}
}

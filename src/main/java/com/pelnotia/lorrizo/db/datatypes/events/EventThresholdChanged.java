/*
 * Builds an app event recording a new threshold value, with a free-text note as a setting.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.sessiondata.SUEvent;

public class EventThresholdChanged extends SUEvent {
	public EventThresholdChanged(double newThr, String note) {
		super(newThr);
		setEvent("Threshold Changed");
		setEventType(TYPE_APP_EVENT);
		setSetting("Note", note);
	}

}

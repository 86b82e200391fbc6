/*
 * Builds an app event naming which of sound and vibration a nudge used, with the clip attached
 * when one is given.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import com.lanneren.sessiondata.SUEvent;

public class EventNudge extends SUEvent {

	public EventNudge(String fileSound, boolean vib)
	{
		setEventType(TYPE_APP_EVENT);

		if(fileSound != null && vib)
		{
			setEvent("User Vibrate & Play Sound");
			setSetting("Clip", fileSound);
		}
		else if(fileSound != null && !vib)
		{

			setEvent("User Play Sound");
			setSetting("Clip", fileSound);
		}
		else if (fileSound == null && vib)
		{
			setEvent("User Vibrate");
		}
		else
		{
			setEvent("Virtual Nudge");
		}
	}

	/**
	 * With no clip and no vibration this yields a Virtual Nudge event.
	 */
	public EventNudge()
	{
		this(null, false);
	}
}

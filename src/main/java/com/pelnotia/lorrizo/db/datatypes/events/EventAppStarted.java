/*
 * Builds the user event logged when a session starts, stamped with the detection threshold and
 * carrying the device model, the Android ID, the starting position and whether nudges are on.
 */
package com.pelnotia.lorrizo.db.datatypes.events;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.pelnotia.lorrizo.position_handle.Position;
import com.lanneren.sessiondata.SUEvent;

public class EventAppStarted extends SUEvent
{

	public EventAppStarted(Context ctx, double threshold, Position startPosition, boolean withNudges)
	{
		super(threshold);

		setEvent("SU App Started");
		setEventType(TYPE_USER_EVENT);
		
		setSetting("TimeZone", "0");
			
		setSetting("DeviceName"		,	Build.MODEL);
		// The Android ID is read through the context's content resolver, so ctx must not be null.
		setSetting("DeviceID"		,	Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) );	
		setSetting("DevicePosition"	,	startPosition.name());
		
		setSetting("Nudge", withNudges ? "ON" : "OFF");
	}
}

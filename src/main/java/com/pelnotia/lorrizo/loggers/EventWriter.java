/*
 * Writes each SUEvent as one CSV line: converted timestamp, event name, event type, threshold and
 * a packed settings string.
 */
package com.pelnotia.lorrizo.loggers;

import com.lanneren.sessiondata.SUEvent;
import com.lanneren.sessiondata.TimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EventWriter extends LogWriter {

	public EventWriter(File eventFile, boolean append) throws IOException 
	{
		super(new FileWriter(eventFile, append));
	}

	
	public void writeEvent(SUEvent event) throws IOException
	{
		writeCSVLine(String.format(Locale.US, "%.2f", TimeUtils.unix2iosTime(event.getTimestamp())), event.getEvent(), event.getEventType(), event.getThreshold(), createSettingString(event));
	}

	private String createSettingString(SUEvent event)
	{
		Set<Map.Entry<String, String>> settings = event.getSettings().entrySet();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : settings)
		{
			// Each entry becomes #key=value#, so Clip=a.wav then Nudge=ON gives
			// #Clip=a.wav##Nudge=ON#; order follows the settings map, and no settings give an
			// empty string.
			sb.append('#').append(entry.getKey()).append('=').append(entry.getValue()).append('#');
		}
		return sb.toString();
	}
}

/*
 * Writes each event as one CSV line through LogWriter. The line holds the time from unix2iosTime
 * to two decimals in US locale, then the name, type, threshold and a settings string.
 */
package com.lanneren.sessiondata.handlers;

import com.lanneren.sessiondata.LogWriter;
import com.lanneren.sessiondata.SUEvent;
import com.lanneren.sessiondata.TimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EventWriter extends LogWriter{
	public EventWriter(File f,boolean _append) throws IOException 
	{
		super(new FileWriter(f,_append));
	}
	public void writeEvent(SUEvent _ev) throws IOException 
	{
		writeCSVLine(String.format(Locale.US, "%.2f", TimeUtils.unix2iosTime(_ev.getTimestamp())),_ev.getEvent(),_ev.getEventType(),_ev.getThreshold(),createSettingString(_ev));
	}
	/**
	 * Each setting becomes #key=value#, so two settings give "#a=1##b=2#" in the map's iteration
	 * order, and no settings give an empty string.
	 */
	private String createSettingString(SUEvent _ev) {
		Set<Map.Entry<String, String>> set=_ev.getSettings().entrySet();
		StringBuilder res=new StringBuilder();
		for(Map.Entry<String, String> e:set)
		{
			res.append('#');
			res.append(e.getKey());
			res.append('=');
			res.append(e.getValue());
			res.append('#');
		}
		return res.toString();
	}

}

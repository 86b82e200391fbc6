/*
 * Reads a comma-separated event log line by line and returns the events that parse. getEventLine
 * builds each SUEvent from a timestamp, name, type, threshold and an optional '#'-separated
 * settings field, and returns null for lines that fail its checks. The first kept event sets the
 * value that getTimeZone returns, and later timestamps are forced to strictly increase. Read
 * errors are printed, and the events gathered so far are returned.
 */
package com.lanneren.sessiondata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class SessionEventsParser {

	private int myTimeZoneFix;


	private final GregorianCalendar APPLE_START_TIME = new GregorianCalendar(2001, 0, 1);

	public SessionEventsParser() {

	}

	public ArrayList<SUEvent> parseEvents(File f) {

		ArrayList<SUEvent> events = new ArrayList<SUEvent>();
		BufferedReader bufferedReader = null;
		try {
			FileReader fileReader = new FileReader(f);

			String line;
			long lastTimestamp = 0;
			bufferedReader = new BufferedReader(fileReader);
			while ((line = bufferedReader.readLine()) != null) {
				SUEvent event = getEventLine(line);
				if (event != null) {
					if (lastTimestamp == 0) {
						// первое событие в файле
						setTimeZone(event);
					}
					// Equal or earlier timestamps are moved to last+1. For example, with last
					// 5000, a next value of 4995 becomes 5001 with no warning, while 4980 is more
					// than 10 ms behind, so it also prints a warning.
					if (lastTimestamp >= event.getTimestamp()) {
						if (lastTimestamp > (long) (event.getTimestamp() + 10))
						{
							// предупреждаем, но продолжаем парсинг
							new Exception("Events are not in order").printStackTrace();
						}
						// сдвигаем на 1 мс, чтобы время событий строго возрастало
						event.setTimestamp(lastTimestamp + 1);
					}
					events.add(event);
					lastTimestamp = event.getTimestamp();
				}
			}
			bufferedReader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					// ошибка закрытия потока
				}
			}
		}
		return events;
	}

	private void setTimeZone(SUEvent event) {
		try {
			// A setting of 3600 is stored as 3600000, and a non-numeric setting gives 0.
			myTimeZoneFix = Integer.valueOf(event.getSettings("TimeZone"));
			myTimeZoneFix *= 1000;
		} catch (NumberFormatException ex) {
			myTimeZoneFix = 0;
		}
	}

	public int getTimeZone() {
		return myTimeZoneFix;
	}

	private SUEvent getEventLine(String line) {
		SUEvent ev = null;
		// Each line needs at least four fields, or the indexing below throws. Settings are read
		// only when there are exactly five fields.
		String[] parts = line.split(",");
		long timestamp = convertTimeStamp(parts[0]);
		String name = parts[1];
		int event_type = getInteger(parts[2]);
		double threshold = getDouble(parts[3]);
		String params = null;
		if (parts.length == 5)
			params = parts[4];
		HashMap<String, String> settings = convertSettings(params);

		// An unparseable threshold is NaN, and NaN >= 0 is false, so such lines are dropped just
		// like lines with a bad timestamp or type.
		if (timestamp != -1 && name.length() > 0 && event_type != -1
				&& threshold >= 0) {
			ev = new SUEvent();
			ev.setTimestamp(timestamp);
			ev.setEvent(name);
			ev.setEventType(event_type);
			ev.setSettings(settings);
			double thres = threshold;
			// For this event, the threshold is the last word of the Note. For example, a note
			// ending in '12.5' gives 12.5, while a non-numeric last word keeps the column value.
			if (name.equals("Threshold Changed")) {
				// новый порог - последнее слово в заметке
				String note = settings.get("Note");
				if (note != null) {
					String noteWords[] = note.split(" ");
					try {
						thres = Double.parseDouble(noteWords[noteWords.length - 1]);
					} catch (NumberFormatException nfe) {
					}
				}
			}
			ev.setThreshold(thres);
		}
		return ev;
	}

	public long convertTimeStamp(String appletime) {
		if (appletime == null)
			return -1;
		long converted = -1;
		try {
			double val = Double.parseDouble(appletime);
			// Rounds to whole milliseconds, so 1.2345 gives 1235 ms past the reference moment.
			// Unparseable text returns -1.
			converted = Math.round(1000 * val)
					+ APPLE_START_TIME.getTimeInMillis();
		} catch (NumberFormatException nfe) {
		}
		return converted;
	}

	private double getDouble(String s) {
		double val = Double.NaN;
		try {
			val = Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
		}
		return val;
	}

	private int getInteger(String s) {
		int val = -1;
		try {
			val = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
		}
		return val;
	}

	private HashMap<String, String> convertSettings(String property) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (property != null && property.length() > 1
				&& !property.equals("#") && !property.equals("##")) {
			// Only text followed by a '#' is read, so 'a=1#b=2#' yields both pairs but 'a=1#b=2'
			// yields only a. Pieces that don't split into exactly two parts on '=' are skipped.
			if (property.indexOf('#') != -1) {
				int idx = 0;
				int lastidx = 0;
				while ((idx = property.indexOf('#', lastidx)) != -1) {
					String kv = property.substring(lastidx, idx);
					String kvarr[] = kv.split("=");
					if (kvarr.length == 2) {
						result.put(kvarr[0], kvarr[1]);
					}
					lastidx = idx + 1;
				}
			} else {
				// без разделителей - всё значение считается клипом
				result.put("Clip", property);
			}
		}
		return result;
	}
}

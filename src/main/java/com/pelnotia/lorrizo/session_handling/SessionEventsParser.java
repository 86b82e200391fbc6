/*
 * Parses a session events text file into a list of SUEvent objects, one for each well-formed
 * comma-separated line. parseEvents reads the lines and hands each one to getEventLine.
 * getEventLine splits the fields, turns the seconds-based timestamp into epoch milliseconds via
 * convertTimeStamp, unpacks the settings via convertSettings and builds the event. The time-zone
 * offset in myTimeZoneFix is shared state: it is read from the first accepted event and added to
 * every event built after it on this instance.
 */
package com.pelnotia.lorrizo.session_handling;

import com.lanneren.sessiondata.SUEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class SessionEventsParser {
    /**
     * Reference instant in the default time zone; its millisecond value is added to every parsed
     * timestamp.
     */
    private final GregorianCalendar	APPLE_START_TIME	= new GregorianCalendar(2001, 0, 1);
    private int	myTimeZoneFix;

    public ArrayList<SUEvent> parseEvents(final File eventsFile) {
        final ArrayList<SUEvent> events = new ArrayList<SUEvent>();
        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader(eventsFile));
            long lastTimeStamp = 0;
            for (String line = input.readLine(); line != null; line = input.readLine()) {
                SUEvent event = this.getEventLine(line);
                if (event != null) {
                    // A lastTimeStamp of zero means no event has been accepted yet, so only the
                    // first event sets the offset. That event was built before the offset was
                    // known, so fixTimeZone is applied to it separately.
                    if (lastTimeStamp == 0) {
                        this.setTimeZone(event);
                        event.fixTimeZone(myTimeZoneFix);
                    }
                    // Timestamps are forced to increase strictly. With a previous timestamp of
                    // 5000, an event at 4995 becomes 5001 with no message, while 4989 also prints
                    // the message because it lags by more than 10 ms.
                    if (lastTimeStamp >= event.getTimestamp()) {
						if (lastTimeStamp>event.getTimestamp()+10) System.out.println("events are not in order");
						event.setTimestamp(lastTimeStamp+1);
					}
                    events.add(event);
                    lastTimeStamp = event.getTimestamp();
                }
            }
        }
        catch (FileNotFoundException e) {
            // Read failures are only printed, so the caller gets the events read so far, possibly
            // an empty list.
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException ignored) {}
            }
        }
        return events;
    }

    private void setTimeZone(SUEvent e) {
        try {
            // The setting is parsed as an integer and scaled by 1000, so 3600 becomes 3600000 ms.
            // A null or non-numeric value gives zero.
            myTimeZoneFix = Integer.valueOf(e.getSettings("TimeZone"));
            myTimeZoneFix *= 1000;
        }
        catch (NumberFormatException ex) {
            myTimeZoneFix = 0;
        }
    }

    private SUEvent getEventLine(String event) {
        SUEvent resEvent = null;
        String[] tokens = event.split(",");
        // A line needs four or five fields: timestamp, type name, numeric type, level and optional
        // settings. Any other line is reported and yields null.
        if (tokens.length != 5 && tokens.length != 4) {
            System.out.println("Error in token number on event line: " + event);
        }
        else {
            long timestamp = convertTimeStamp(tokens[0]);
            String type = tokens[1];
            int numType = getInteger(tokens[2]);
            double level = getDouble(tokens[3]);
            String settings = null;
            if(tokens.length == 5) settings = tokens[4];
            // some event lines have only 4 tokens, without the settings part
            HashMap<String, String> settingsMap = convertSettings(settings);
            // The value -1 marks a failed timestamp or numeric type. level >= 0 rejects negative
            // levels and also the NaN that getDouble returns on failure.
            if (timestamp != -1 && type.length() > 0 && numType != -1 && level >= 0) {
                resEvent = new SUEvent();
                resEvent.setTimestamp(timestamp + myTimeZoneFix);
                resEvent.setEvent(type);
                resEvent.setEventType(numType);
                resEvent.setSettings(settingsMap);
				// for a threshold change, the new level is taken from the last word of the "Note" setting
				double thresLevel = level;
				if(type.equals("Threshold Changed")) {
					String note = settingsMap.get("Note");
					if(note!= null) {
						String[] noteArr = note.split(" ");
						try {
							// A Note of "changed to 0.8" gives 0.8; a non-numeric last word keeps
							// the level field.
							thresLevel = Double.parseDouble(noteArr[noteArr.length - 1]);
							System.out.println("new Level for " + timestamp + " is : " + thresLevel);
						} catch (NumberFormatException ex) {
							System.out.println("Cannot get new threshold level from: " + note);
							thresLevel = level;
						}
					}
				}
                resEvent.setThreshold(thresLevel);
            }
        }
        return resEvent;
    }

    /**
     * converting the time from apple epoch to epoch in milliseconds
     * @param appletime
     * @return the number of milli seconds since epoch
     */
    public long convertTimeStamp(final String appletime) {
        long res = -1;
        if (appletime == null) {
            return res;
        }
        try {
            // Fractional seconds are rounded to milliseconds, so "12.3456" becomes 12346 ms after
            // the reference instant. Null or unparseable input returns -1.
            double seconds = Double.parseDouble(appletime);
            res = (Math.round(seconds * 1000) + APPLE_START_TIME.getTimeInMillis());
        }
        catch (NumberFormatException ex) {
            ;
        }
        return res;
    }

    private double getDouble(String number) {
        double res = Double.NaN;
        try {
            res = Double.parseDouble(number);
        }
        catch (NumberFormatException ex) {
            ;
        }
        return res;
    }

    private int getInteger(String number) {
        int res = -1;
        try {
            res = Integer.parseInt(number);
        }
        catch (NumberFormatException ex) {
            ;
        }
        return res;
    }

    private HashMap<String, String> convertSettings(String value) {
        HashMap<String, String> resMap = new HashMap<String, String>();
        // Pairs end with '#': "A=1#B=2#" gives {A=1, B=2}, but "A=1#B=2" keeps only A. A segment
        // that doesn't split into exactly two parts on '=' is skipped. A value without any '#' is
        // stored whole under "Clip".
        if (value != null && value.length() > 1 && !value.equals("#") && !value.equals("##")) {
            if (value.indexOf('#') != -1) {
                int lastidx = 0;
                while (true) {
                    int idx = value.indexOf('#', lastidx);
                    if (idx == -1) {
                        return resMap;
                    }
                    String[] pair = value.substring(lastidx, idx).split("=");
                    if (pair.length == 2) {
                        resMap.put(pair[0], pair[1]);
                    }

                    lastidx = idx + 1;
                }
            }
            else {
                resMap.put("Clip", value);
            }
        }
        return resMap;
    }
}

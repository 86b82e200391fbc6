/*
 * Static converters between log times, given as seconds after a fixed reference moment, and Unix
 * milliseconds. It also parses and formats UTC text stamps with the shared formatter that the
 * static block sets up.
 */
package com.lanneren.sessiondata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtils {

	private final static GregorianCalendar APPLE_START_TIME = new GregorianCalendar(2001, 0, 1);

	private static SimpleDateFormat dateForematter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");

	public static long iOsInitMillis;

	static {
		dateForematter.setTimeZone(TimeZone.getTimeZone("UTC"));

		iOsInitMillis = APPLE_START_TIME.getTimeInMillis();
	}

	/**
	 * Rounds to the nearest millisecond and returns -1 for null or non-numeric text.
	 */
	public static long convertTimeStamp(String appletime) {
		if (appletime == null)
			return -1;
		long converted = -1;
		try {
			double val = Double.parseDouble(appletime);
			converted = Math.round(1000 * val) + APPLE_START_TIME.getTimeInMillis();
		} catch (NumberFormatException nfe) {
		}
		return converted;
	}
	
	public static long convertTimeStamp(double appletime) {
		return Math.round(1000 * appletime) + APPLE_START_TIME.getTimeInMillis();
	}

	public static long parseTime(String timeString) throws ParseException {
		return dateForematter.parse(timeString).getTime();
	}

	public static Date parseDate(String timeString) throws ParseException {
		return dateForematter.parse(timeString);
	}

	public static String toString(Date date) throws ParseException {
		return dateForematter.format(date);
	}

	public static double unix2iosTime(long time) {
		return (time - iOsInitMillis) / 1000d;
	}

	/**
	 * Truncates rather than rounds, so 1.9996 s gives 1999 ms past the reference, where
	 * convertTimeStamp gives 2000.
	 */
	public static long ios2unixTime(double time) {
		long currTime = (long) (1000d * time);
		return currTime + iOsInitMillis;
	}

	static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss");
	/**
	 * Uses a 12-hour clock with no AM/PM marker in the default zone, so 13:05:00 prints as
	 * 01:05:00.
	 */
	public static String format(long ts) {
		return simpleDateFormat.format(new Date(ts));
	}
}

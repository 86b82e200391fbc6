/*
 * Writes debug entries to the Android log, tagged with the class name at stack frame 3 unless a
 * tag is given.
 */
package com.cydelin.applicationbase.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class Log {

	public static void d(Object... objs) {
		StringBuilder sb = new StringBuilder();
		sb.append(getTS());

		for (Object o : objs) {
			sb.append(' ');
			// Each argument is dumped with its non-static field values, so one entry can span
			// several lines.
			sb.append(DebugUtils.toString(o));
		}

		String name = Thread.currentThread().getStackTrace()[3].getClassName();

		android.util.Log.d(name, sb.toString());
	}

	private static String getTS() {

		// hh is a 12-hour clock with no AM/PM marker, so 1 AM and 1 PM print alike.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm:ss");

		String date = sdf.format(new Date(System.currentTimeMillis()));
		return date;
	}

	public static void d(Exception e) {
		String ts = getTS();

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);

		String name = Thread.currentThread().getStackTrace()[3].getClassName();

		android.util.Log.d(name, ts + " " + sw);
	}

	public static void d(String string) {
		String name = Thread.currentThread().getStackTrace()[3].getClassName();
		android.util.Log.d(name, string);
	}

	public static void d(String tag, String string) {
		android.util.Log.d(tag, string);
	}
}

/*
 * Static helpers for displaying times, durations, disk sizes and numbers, plus a heap-headroom
 * check and a movement-sample threshold. Date formatters use the default time zone, and the
 * Android Context is kept in a static field set by setContext.
 */
package com.lanneren.sessiondata;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	private static final String PORT_PROPERTY = "su.port";

	private static final long MIN_FREE_MEM = 150L * 1024L * 1024L;

	private static final String HOURS_TEXT = "Hours";
	private static final String MINUTES_TEXT = "Mins";
	private static final String SECONDS_TEXT = "Secs";

	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat TIME_MILI_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

	private static final SimpleDateFormat TIME_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy -HH:mm:ss");
	private static final SimpleDateFormat TIME_DATE_ONLY_FORMAT = new SimpleDateFormat("dd MMM yyyy");

	private static final DecimalFormat PRECISION_FORMATTER = new DecimalFormat("#.##");
	private static final DecimalFormat PRECISION_FORMATTER_PERCENT = new DecimalFormat("#.##%");

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static String getTimeFormat(long time) {
		return TIME_FORMAT.format(new Date(time));
	}

	public static String getTimeMilliFormat(long time) {
		return TIME_MILI_FORMAT.format(new Date(time));
	}

	public static String getTimeDateFormat(long time) {
		return TIME_DATE_FORMAT.format(new Date(time));
	}

	public static String getDateFormat(long time) {

		return TIME_DATE_ONLY_FORMAT.format(new Date(time));
	}

	/**
	 * Hours are not wrapped, and minutes print whenever hours do. For example, 3725000 ms gives
	 * '1Hours 2Mins 5Secs' with withSeconds and '1Hours 2Mins ' without it, and 3600000 gives
	 * '1Hours 0Mins '. Seconds show when nonzero or when the period is under a second (500 ms
	 * gives '0Secs'), but only if hours are 0 or withSeconds is set. Zero gives an empty string.
	 */
	public static String getTimeRangeFormat(long period, boolean withSeconds) {
		String text = "";
		if (period != 0L) {
			StringBuilder builder = new StringBuilder();
			long seconds = (period / 1000L) % 60L;
			long minutes = (period / (60L * 1000L)) % 60L;
			long hours = (period / (60L * 60L * 1000L));

			if (hours != 0) {
				builder.append(hours);
				builder.append(HOURS_TEXT);
				builder.append(" ");
			}
			if (hours != 0L || minutes != 0L) {
				builder.append(minutes);
				builder.append(MINUTES_TEXT);
				builder.append(" ");
			}

			if (((period < 1000L) || (seconds != 0L)) && ((hours == 0) || withSeconds)) {
				builder.append(seconds);
				builder.append(SECONDS_TEXT);
			}

			text = builder.toString();
		}
		return text;
	}

	/**
	 * Minutes are not wrapped into hours, so 3725000 ms gives '62Mins ' or, with withSeconds,
	 * '62Mins 5Secs'.
	 */
	public static String getTimeRangeFormatMinutes(long period, boolean withSeconds) {
		String text = "";
		if (period != 0L) {
			StringBuilder builder = new StringBuilder();
			long seconds = (period / 1000L) % 60L;
			long minutes = (period / (60L * 1000L));

			if (minutes != 0L) {
				builder.append(minutes);
				builder.append(MINUTES_TEXT);
				builder.append(" ");
			}

			if (((period < 1000L) || (seconds != 0L)) && withSeconds) {
				builder.append(seconds);
				builder.append(SECONDS_TEXT);
			}

			text = builder.toString();
		}
		return text;
	}

	/**
	 * Units are powers of 1024, and the number of decimals drops as size grows: 5242880 bytes
	 * gives '5.00 MB' and 52428800 gives '50.0 MB'. Negative sizes land in the KB branch, and the
	 * decimal separator follows the default locale.
	 */
	public static String getDiskSizeFormat(long size) {
		String result = "";

		if (size < 1024L * 1024L)
			result = String.format("%.2f KB", size / 1024.);
		else if (size >= 1024L * 1024L && size <= 10L * 1024L * 1024L)
			result = String.format("%.2f MB", size / (1024. * 1024.));
		else if (size > 10L * 1024L * 1024L && size <= 100L * 1024L * 1024L)
			result = String.format("%.1f MB", size / (1024. * 1024.));
		else if (size > 100L * 1024L * 1024L && size <= 1024L * 1024L * 1024L)
			result = String.format("%.0f MB", size / (1024. * 1024.));
		else if (size > 1024L * 1024L * 1024L && size <= 10L * 1024L * 1024L * 1024L)
			result = String.format("%.2f GB", size / (1024. * 1024. * 1024.));
		else if (size > 10L * 1024L * 1024L * 1024L && size <= 100L * 1024L * 1024L * 1024L)
			result = String.format("%.1f GB", size / (1024. * 1024. * 1024.));
		else
			result = String.format("%.0f GB", size / (1024. * 1024. * 1024.));
		return result;
	}
	

	

	/**
	 * Shows up to two decimals and none when not needed, so 3.14159 gives '3.14' and 2.0 gives
	 * '2'.
	 */
	public static String getPrecisionFormat(double value) {
		return PRECISION_FORMATTER.format(value);
	}

	/**
	 * The percent pattern scales by 100, so 0.1234 gives '12.34%'.
	 */
	public static String getPrecisionPercentFormat(double value) {
		return PRECISION_FORMATTER_PERCENT.format(value);
	}

	public static double toDB(double d) {
		return (d * 6) + 40;
	}

	public static double milliToHours(long millis) {
		return millis / (1000d * 60 * 60);
	}

	/**
	 * True when the heap can still grow by 150 MiB, or when that growth room plus the free part of
	 * the current heap exceeds 150 MiB. For example, 100 MiB of room and 60 MiB free passes.
	 */
	public static boolean isMemoryLeft() {

		return ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) >= MIN_FREE_MEM)
				|| (((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) + Runtime
						.getRuntime().freeMemory()) > MIN_FREE_MEM);
	}

	public static boolean isExpired() {
		return false;
	}

	/**
	 * Keeps digits and dots in order, so 'v1.2-b3' gives '1.23'. Character.isDigit also accepts
	 * non-ASCII digits.
	 */
	public static String getNumericChars(String str) {
		String resStr = "";
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i)) || str.charAt(i) == '.')
				resStr += str.charAt(i);
		}

		return resStr;
	}

	/**
	 * rotationData needs three rows, each at least as long as row 0. Each sample's three values
	 * are summed: 0.1+0.2+0.3 with threshold 1 gives 0, and a sum at or above the threshold gives
	 * 100.
	 */
	public static double[] computeMVSamples(double[][] rotationData, double threshold) {
		double[] mvSamples = new double[rotationData[0].length];
		for (int i = 0; i < rotationData[0].length; i++) {
			if (rotationData[0][i] + rotationData[1][i] + rotationData[2][i] < threshold)
				mvSamples[i] = 0;
			else
				mvSamples[i] = 100;
		}
		return mvSamples;

	}

	/**
	 * The id is read as seconds after the reference moment. Text that doesn't parse becomes -1 and
	 * formats as one millisecond before the Unix epoch.
	 */
	public static String getTimeDateFormat(String sessionId) {
		return getTimeDateFormat(TimeUtils.convertTimeStamp(sessionId));

	}

}

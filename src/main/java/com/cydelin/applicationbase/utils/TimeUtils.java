package com.cydelin.applicationbase.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Class for useful methods for time manipulation
 */
public class TimeUtils {

	/**
	 * This formatter is shared, and formatRange relies on its fixed dd/MM/yyyy layout when slicing
	 * by position.
	 */
	private static final SimpleDateFormat dateFormat = new  SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Returns today midnight in milliseconds
	 * 
	 * @return todays midnight time in milliseconds
	 */
	public static long getToday() {
		Calendar today = Calendar.getInstance();
		// Midnight in the default time zone.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0); // clear the ms
		return today.getTimeInMillis();
	}

	
	/**
	 * get the day in x days from today
	 * @param days
	 * @return
	 */
	public static long inXDays(int days) {
		Calendar today = getTodayCal();
		// Calendar.add rolls over months and years, e.g. day 31 of a 31-day month plus 1 gives day
		// 1 of the next month.
		today.add(Calendar.DAY_OF_MONTH, days);
		return today.getTimeInMillis();
	}
	
	public static String format(Calendar todayShowing) {
		return dateFormat.format(todayShowing.getTimeInMillis());
	}

	/**
	 * get todays Calender
	 * @return the today calender
	 */
	public static Calendar getTodayCal() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0); // clear the ms
		return today;
	}

	public static Calendar getWeekStartCal() {
		Calendar thisWeekS = getTodayCal();
		// The first day of week depends on the locale; setting DAY_OF_WEEK keeps the current week.
		thisWeekS.set(Calendar.DAY_OF_WEEK, thisWeekS.getFirstDayOfWeek());
		return thisWeekS;
	}

	public static long getWeekStart() {
		Calendar thisWeekS = getTodayCal();
		thisWeekS.set(Calendar.DAY_OF_WEEK, thisWeekS.getFirstDayOfWeek());
		return thisWeekS.getTimeInMillis();
	}
	
	/**
	 * format a range of calenders wisely to a string
	 * @param start
	 * @param end
	 * @return
	 */
	public static String formatRange(Calendar start, Calendar end) {

		if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR)
				&& start.get(Calendar.MONTH) == end.get(Calendar.MONTH)) {
			// Same month and year: the first 2 chars are the start day, so 05 and 12/03/yyyy give
			// 05-12/03/yyyy.
			return dateFormat.format(start.getTimeInMillis()).subSequence(0, 2)
					+ "-" + dateFormat.format(end.getTimeInMillis());
		}

		if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR)) {
			// Same year: the first 5 chars are dd/MM, giving 05/03-12/04/yyyy.
			return dateFormat.format(start.getTimeInMillis()).subSequence(0, 5)
					+ "-" + dateFormat.format(end.getTimeInMillis());
		}

		// Different years print both dates in full, separated by " - ".
		return  dateFormat.format(start.getTimeInMillis())  + " - " + dateFormat.format(end.getTimeInMillis());

	}

	public static String formatRange(long start, long end) {
		Calendar startCal = toCal(start);
		Calendar endCal = toCal(end);
		return formatRange(startCal,endCal);
	}

	private static Calendar toCal(long start) {
		// Uses the default time zone, like the other methods here.
		Calendar startCal = Calendar.getInstance();
		startCal.setTimeInMillis(start);
		return startCal;
	}

	public static String format(long start) {
		return format(toCal(start));
	}
}

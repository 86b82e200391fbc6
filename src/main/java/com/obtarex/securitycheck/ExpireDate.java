package com.obtarex.securitycheck;

import java.util.Calendar;
import java.util.Date;

/**
 * This class implements an expire date which will limit the user to use the
 * algorithm to two months after a fixed start day. The year of the start day
 * is given as an offset from 1900.
 */
public class ExpireDate {

	static Date startday = new Date(112, 9, 22);

	static Calendar calen = Calendar.getInstance();

	/**
	 * Checks the date using the Date data type.
	 * 
	 * @return If the today's date is beyond the expireDate it will return true
	 *         ,otherwise it will return false
	 */
	public static boolean isDateExpired() {
		Date expireDate;
		Date today = new Date();

		// Months are zero-based and overflow rolls into the next year, so month 11 plus 2 gives
		// month 1 of the following year.
		expireDate = new Date(startday.getYear(), startday.getMonth() + 2,
				startday.getDate());
		// The expiry instant is midnight at the start of that day, so any time on that day already
		// counts as expired.
		if (today.after(expireDate))
			return true;
		else
			return false;
	}

}

/*
 * Turns a day written as year-month-day into a Unix timestamp in seconds, returned as text.
 */
package com.dramevik.truck.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

	/**
	 * A "yyyy-MM-dd" date (local time) as epoch seconds, or "" when it does not parse.
	 */
	public static String changStringToTimeSnap(String time) {
		try {
			// parse gives that day's midnight in the default time zone, in milliseconds, and
			// dividing by 1000 keeps whole seconds; only ParseException is caught, so other
			// exceptions reach the caller.
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time).getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
	}
}

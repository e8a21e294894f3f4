package com.fenvetec.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date rules in the default time zone.
 */
public class DateTimeUtil {

	public static int getYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	/**
	 * The first moment at hr:min:sec strictly after the date: that day's, or else the next day's.
	 */
	public static Date getFirstDateOccurrenceAfter(Date date, int hr, int min, int sec) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (!at(c, hr, min, sec).after(date)) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return at(c, hr, min, sec);
	}

	/**
	 * Sets hr:min:sec on the calendar's day, so a clock change between days shifts nothing; a day
	 * that lacks that time takes what Calendar gives. Returns that moment.
	 */
	private static Date at(Calendar c, int hr, int min, int sec) {
		c.set(Calendar.HOUR_OF_DAY, hr);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, sec);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * As getFirstDateOccurrenceAfter, on Monday to Friday only.
	 */
	public static Date getFirstWorkDateOccurrenceAfter(Date date, int hr, int min, int sec) {
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDateOccurrenceAfter(date, hr, min, sec));
		while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return at(c, hr, min, sec);
	}
}

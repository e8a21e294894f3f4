/*
 * Checks the first moment at a given time of day after a date, on any day or only on weekdays,
 * across a year change and a daylight-saving jump, and reading a date's year.
 */
package com.fenvetec.util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class DateTimeUtilTest {
	/**
	 * The weekday in the output, in a fixed US locale, lets each expected string show which day
	 * was chosen.
	 */
	private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE", Locale.US);

	private static String next(String from, boolean workDays) throws Exception {
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(from);
		return F.format(workDays ? DateTimeUtil.getFirstWorkDateOccurrenceAfter(d, 6, 30, 0)
				: DateTimeUtil.getFirstDateOccurrenceAfter(d, 6, 30, 0));
	}

	@Test
	public void theNextOccurrenceIsStrictlyAfterTheDate() throws Exception {
		assertEquals("2026-12-16 06:30:00 Wed", next("2026-12-16 06:29:59", false));
		// A date already at 06:30:00 does not count, so the answer moves to the next day.
		assertEquals("2026-12-17 06:30:00 Thu", next("2026-12-16 06:30:00", false));
		assertEquals("2027-01-01 06:30:00 Fri", next("2026-12-31 23:59:00", false));
	}

	@Test
	public void workDaysSkipTheWeekend() throws Exception {
		assertEquals("2026-12-18 06:30:00 Fri", next("2026-12-17 07:00:00", true));
		assertEquals("2026-12-21 06:30:00 Mon", next("2026-12-18 07:00:00", true));
		// From a Sunday morning before 06:30 the weekday search still skips to Monday.
		assertEquals("2026-12-21 06:30:00 Mon", next("2026-12-20 05:00:00", true));
	}

	/** Sunday 2027-03-14 in New York lacks 02:30: the clock goes from 02:00 EST to 03:00 EDT. */
	@Test
	public void theTimeOfDayIsSetOnTheDayChosenOverAClockChange() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm z EEE", Locale.US);
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-03-13 23:00");
			// 02:30 does not exist that night, so the any-day search lands an hour later, at 03:30
			// EDT, on the same Sunday.
			assertEquals("2027-03-14 03:30 EDT Sun", f.format(DateTimeUtil.getFirstDateOccurrenceAfter(d, 2, 30, 0)));
			assertEquals("2027-03-15 02:30 EDT Mon", f.format(DateTimeUtil.getFirstWorkDateOccurrenceAfter(d, 2, 30, 0)));
		} finally {
			// Restoring the default zone keeps other tests in their own zone even when an
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void yearOfADate() throws Exception {
		assertEquals(2027, DateTimeUtil.getYear(new SimpleDateFormat("yyyy-MM-dd").parse("2027-01-01")));
	}
}

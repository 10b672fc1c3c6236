/*
 * Day-level date helpers that drop the time of day in the device's time zone.
 */
package com.lanrodex.ariflife.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
	/**
	 * The same day at 00:00:00.000, in the device's time zone.
	 */
	public static Date clearTime(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * True when both fall on the same calendar day, e.g. 00:05 and 23:59 of today; a null date
	 * fails in Calendar.setTime.
	 */
	public static boolean isToday(Date date)
	{
		return clearTime(date).equals(clearTime(new Date()));
	}
}

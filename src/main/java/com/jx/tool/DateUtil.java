/*
 * Converts between millisecond times and text in a few fixed patterns, using the device's default
 * time zone and locale; each call makes its own SimpleDateFormat.
 */
package com.jx.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 毫秒数 -> "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getFormatedDateTime(long time) {
		// Time 0 in a UTC+8 zone prints "1970-01-01 08:00:00".
		return new SimpleDateFormat(DATE_TIME).format(new Date(time));
	}

	/**
	 * 毫秒数(字符串) -> "yyyy-MM-dd HH:mm:ss"，日期和时间之间有一个空格
	 */
	public static String getFormatedDateTime2(String time) {
		// A string that is not a number throws NumberFormatException.
		return getFormatedDateTime(Long.parseLong(time));
	}

	public static String getFormateDateFormDate(Date date) {
		return new SimpleDateFormat(DATE_TIME).format(date);
	}

	/**
	 * 今天 "yyyy-MM-dd"
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 现在 "HH:mm"
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/**
	 * 毫秒数 -> "HH:mm:ss"
	 */
	public static String getFormatedTime(long time) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> 毫秒数，格式不对时为0
	 */
	public static long getTimeForString(String time) {
		try {
			// Only ParseException maps to 0, so a result of 0 reads the same as the epoch itself.
			return new SimpleDateFormat(DATE_TIME).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}

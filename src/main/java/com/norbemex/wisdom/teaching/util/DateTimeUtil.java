package com.norbemex.wisdom.teaching.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类. 时间文本为 "yyyy-MM-dd HH:mm:ss"，毫秒时间为 "yyyy-MM-dd HH:mm:ss.SSS"，日期为 "yyyy-MM-dd".
 */
public class DateTimeUtil {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String MS_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/** 获取当前时间(yyyy-MM-dd HH:mm:ss). */
	public static String getNowTime() {
		return format(new Date(), TIME_PATTERN);
	}

	/** 获取当前时间，精确到毫秒(yyyy-MM-dd HH:mm:ss.SSS). */
	public static String getNowMsTime() {
		return format(new Date(), MS_TIME_PATTERN);
	}

	/** 获取当前日期(yyyy-MM-dd). */
	public static String getNowDate() {
		return format(new Date(), DATE_PATTERN);
	}

	/** 获取给定时间加上若干秒后的时间，时间无法解析时返回"". */
	public static String addSeconds(String time, long seconds) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		// The seconds are multiplied as a long, and negative values move the time back. For
		// example, adding 90 to a time ending 10:00:00 gives 10:01:30.
		return format(new Date(date.getTime() + seconds * 1000L), TIME_PATTERN);
	}

	/** 比较两个时间，time1 晚于 time2 时返回 true；无法解析时返回 false. */
	public static boolean compareTime(String time1, String time2) {
		Date date1 = parse(time1);
		Date date2 = parse(time2);
		return date1 != null && date2 != null && date1.after(date2);
	}

	/** 获取从 dateTime 所在日期到 nowDate 的天数(同一天为0，昨天为1). */
	public static int getDays(String dateTime, String nowDate) {
		// Only the calendar dates count: 23:59 yesterday to 00:01 today gives 1. If nowDate is
		// earlier than dateTime, the result is negative.
		Date from = parse(dateTime);
		Date to = parse(nowDate);
		if (from == null || to == null) {
			return 0;
		}
		// Whole calendar days, counted at noon so that a change of daylight saving time does not
		// shift the result.
		return (int) Math.round((noon(to) - noon(from)) / (24 * 60 * 60 * 1000.0));
	}

	/** 获取两个时间相差的秒数；无法解析时为0. */
	public static Integer getSeconds(String time1, String time2) {
		// Integer division truncates, so 1999 ms gives 1 s. Since getMilliSeconds returns an
		// absolute value, this is never negative.
		return Integer.valueOf(getMilliSeconds(time1, time2).intValue() / 1000);
	}

	/** 获取两个时间相差的毫秒数；无法解析时为0. */
	public static Integer getMilliSeconds(String time1, String time2) {
		Date date1 = parse(time1);
		Date date2 = parse(time2);
		if (date1 == null || date2 == null) {
			return Integer.valueOf(0);
		}
		// Argument order does not matter. Differences of Integer.MAX_VALUE ms (about 24.8 days) or
		// more are capped at that value instead of wrapping.
		long lDiff = Math.abs(date2.getTime() - date1.getTime());
		return Integer.valueOf((int) Math.min(lDiff, Integer.MAX_VALUE));
	}

	private static String format(Date date, String pattern) {
		// A new formatter on every call, because SimpleDateFormat holds mutable state and these
		// methods may run on any thread. Locale.US keeps digits and separators ASCII.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Reads a time in any of the three formats, the longest first; null or text in no format
	 * gives null.
	 */
	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		String[] patterns = { MS_TIME_PATTERN, TIME_PATTERN, DATE_PATTERN };
		for (String pattern : patterns) {
			// Patterns longer than the text are skipped, and only a prefix of the pattern's length
			// is parsed, so trailing text is ignored. Non-lenient parsing rejects values such as
			// month 13 or 25 o'clock.
			if (time.length() >= pattern.length()) {
				try {
					SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
					format.setLenient(false);
					return format.parse(time.substring(0, pattern.length()));
				} catch (ParseException e) {
				}
			}
		}
		return null;
	}

	private static long noon(Date date) {
		// Uses the default time zone, the same one the parse formatters use, so noon falls on the
		// parsed date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}

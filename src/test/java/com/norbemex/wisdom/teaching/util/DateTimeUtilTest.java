package com.norbemex.wisdom.teaching.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 日期时间的计算, 按调用方(缓存、重新登录、列表时间显示)的用法. */
public class DateTimeUtilTest {

	@Test
	public void listTimesSayTodayYesterdayOrTheDate() {
		String now = DateTimeUtil.getNowTime();
		assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(DateTimeUtil.getNowMsTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		// Characters 11 to 16 of the timestamp are HH:mm.
		assertEquals("今天" + now.substring(11, 16), StringUtil.getShowTime(now, true));
		assertEquals("昨天" + now.substring(11, 16), StringUtil.getShowTime(DateTimeUtil.addSeconds(now, -24 * 60 * 60), true));
		String older = DateTimeUtil.addSeconds(now, -3 * 24 * 60 * 60);
		// Older times show only MM-dd, characters 5 to 10.
		assertEquals(older.substring(5, 10), StringUtil.getShowTime(older, false));
		// Days are counted by calendar date, not by 24-hour spans.
		assertEquals(1, DateTimeUtil.getDays("2024-03-01 23:59:59", "2024-03-02"));
		assertEquals(0, DateTimeUtil.getDays("2024-03-02 00:00:00", "2024-03-02"));
	}

	@Test
	public void cacheTimesAddUpAndExpire() {
		// 23:00 plus 7200 s crosses into 29 February of a leap year.
		assertEquals("2024-02-29 01:00:00", DateTimeUtil.addSeconds("2024-02-28 23:00:00", 7200));
		// Fourteen days in seconds, 1209600, is passed as a long.
		assertEquals("2024-03-14 12:00:00", DateTimeUtil.addSeconds("2024-02-29 12:00:00", 14 * 24 * 60 * 60L));
		// An empty time stays empty.
		assertEquals("", DateTimeUtil.addSeconds("", 60));
		// A cache row is deleted when !compareTime(cacheTime, now).
		assertTrue(DateTimeUtil.compareTime("2024-03-01 10:00:01", "2024-03-01 10:00:00"));
		assertFalse(DateTimeUtil.compareTime("2024-03-01 10:00:00", "2024-03-01 10:00:00"));
		assertFalse(DateTimeUtil.compareTime("2024-03-01 09:59:59", "2024-03-01 10:00:00"));
		assertFalse(DateTimeUtil.compareTime("", "2024-03-01 10:00:00"));
	}

	@Test
	public void differencesReadBothTimeFormsInEitherOrder() {
		// The launcher logs in again once a day has passed since USER_LOGIN_DATE.
		assertEquals(86400, DateTimeUtil.getSeconds("2024-03-01 10:00:00", "2024-03-02 10:00:00").intValue());
		// A second back press within 1500 ms exits.
		assertEquals(1500, DateTimeUtil.getMilliSeconds("2024-03-01 10:00:00.250", "2024-03-01 10:00:01.750").intValue());
		// The later time comes first and the result is still positive: 5 min 1 s is 301 s. One
		// side has milliseconds and the other does not.
		assertEquals(301, DateTimeUtil.getSeconds("2024-03-01 10:05:01", "2024-03-01 10:00:00.000").intValue());
		// No stored time yet (first launch, no code sent) counts as no time passed.
		assertEquals(0, DateTimeUtil.getSeconds("", "2024-03-01 10:00:00").intValue());
	}
}

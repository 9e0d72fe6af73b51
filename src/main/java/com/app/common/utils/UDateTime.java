/*
 * Date helpers that format the current time, parse timestamps through UConvert, and label a time
 * as today, yesterday or a plain date by counting local calendar days.
 */
package com.app.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UDateTime {

	/**
	 * yyyy-MM-dd HH:mm
	 * 
	 * @return
	 */
	public static String getNow() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(date);

	}

	public static long getTime(String datetime) {
		// An unparsable string falls back to the current time.
		Date date = UConvert.toDateTime(datetime, new Date());
		return date.getTime();
	}

	/**
	 * 获取已经过去的 日
	 * 
	 * @param millis
	 * @return
	 */
	public static int getDayGap(long millis) {
		long currentTimeMillis = System.currentTimeMillis();
		// Both times are shifted by the local zone offset before being divided into whole days, so
		// the gap counts local midnights crossed. For example, 23:00 yesterday seen at 01:00 today
		// gives 1, though only two hours passed.
		currentTimeMillis += TimeZone.getDefault().getOffset(currentTimeMillis);
		millis += TimeZone.getDefault().getOffset(millis);
		int now = (int) (currentTimeMillis / (3600 * 1000 * 24));
		int day = (int) (millis / (3600 * 1000 * 24));
		return now - day;
	}

	/**
	 * 是否为昨天，如果否则为 getDayGap==0，或者大于0
	 * 
	 * @param millis
	 * @return
	 */
	public static boolean isYesterday(long millis) {
		return 1 == getDayGap(millis);
	}

	/**
	 * 是否为今天
	 * 
	 * @param millis
	 * @return
	 */
	public static boolean isToday(long millis) {
		return getDayGap(millis)==0;
	}

	/**
	 * 按照项目要求 获取 时间
	 * 
	 * @param mTimeMil
	 * @return
	 */
	public static String getFormatDate(long mTimeMil) {
		String result;
		Date date = new Date(mTimeMil);
		SimpleDateFormat format;
		// A time in the future gives a negative gap, so it falls through to the plain date format.
		if (isToday(mTimeMil)) {
			format = new SimpleDateFormat("HH:mm");
			result = "今天 " + format.format(date);
		} else if (isYesterday(mTimeMil)) {
			format = new SimpleDateFormat("HH:mm");
			result = "昨天 " + format.format(date);
		} else {
			format = new SimpleDateFormat("yyyy-MM-dd");
			result = format.format(date);
		}
		return result;
	}
}

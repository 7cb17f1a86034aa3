/*
 * Static checks for a 09:00–21:00 service window, a three-day range and mobile number format.
 * Time-of-day checks format and reparse with HH:mm:ss, so every value lands on the same epoch day
 * and only clock times are compared. Day checks use a date-only pattern the same way to drop the
 * time of day.
 */
package com.bririvo.quickhelpclient.util;

import com.example.baseprojct.util.UtilLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilDateCheck {
	public static final String START_TIME = "09:00:00";
	public static final String END_TIME = "21:00:00";

	// 判断现在是不是营业时间 9点到21点00分
	public static boolean isEnd() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",
				Locale.CHINA);
		Date curDate = new Date();
		String str = formatter.format(curDate);
		try {
			Date now = formatter.parse(str);
			Date endTime = formatter.parse(END_TIME);
			Date startTime = formatter.parse(START_TIME);
			if (now.getTime() <= endTime.getTime()
					&& now.getTime() >= startTime.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * True only when checkTime is after nowTime and lies in [startTime, startTime + numberDay).
	 */
	private static boolean isNumberDayEnd(long numberDay, long startTime,
			long checkTime, long nowTime) {

		// 检查时间晚于当前时间 并且在传入的天数以内

		if (nowTime < checkTime) {
			if (startTime <= checkTime) {
				if (startTime + numberDay > checkTime) {
					return true;
				}

			}

		}

		return false;

	}

	public static boolean isThreeDayIn(Date checkTime) {
		// 3 days is 259,200,000 ms.
		final long NumberDay = 3 * 24 * 60 * 60 * 1000;
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd 00:00:00", Locale.CHINA);
		// Three minutes are taken off the current time, so a checkTime up to three minutes in the
		// past still counts as later than now.
		long now = System.currentTimeMillis() - 3 * 60 * 1000;
		String start = formatter.format(new Date());
		Date startTime = null;
		try {
			startTime = formatter.parse(start);
		} catch (ParseException e) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(os);
			e.printStackTrace(ps);
			UtilLog.log("map", os.toString());
		}

		return isNumberDayEnd(NumberDay, startTime.getTime(), checkTime.getTime(), now);
	}

	/**
	 * True when timecheck is strictly before 09:00:00 or after 21:00:00. Unparsable text is logged
	 * and gives false.
	 */
	public static boolean isendtime(String timecheck) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

		try {
			Date dd = formatter.parse(timecheck);
			if ((dd.getTime() < formatter.parse(START_TIME).getTime() || (dd
					.getTime() > formatter.parse(END_TIME).getTime()))) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(os);
			e.printStackTrace(ps);
			UtilLog.log("map", os.toString());
		}

		return false;
	}

	/**
	 * Returns today's midnight plus three days when timecheck falls today, tomorrow or the day
	 * after, and 0 otherwise or on a parse failure.
	 */
	public static long isThree(String timecheck) {
		try {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String now = df.format(new Date());
			Date checktime = df.parse(timecheck);
			Date nowtime = df.parse(now);
			final long threeDays = 3 * 24 * 60 * 60 * 1000L;
			if (checktime.getTime() >= nowtime.getTime()
					&& checktime.getTime() < nowtime.getTime() + threeDays) {
				return nowtime.getTime() + threeDays;
			}

		} catch (ParseException e) {

			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns null for text that does not parse as yyyy-MM-dd HH:mm:ss.
	 */
	public static Date getTime(String start) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date startTime = null;
		try {
			startTime = formatter.parse(start);
		} catch (ParseException e) {
			startTime = null;
		}
		return startTime;
	}

	public static boolean isMobile(final String str) {
		// Eleven digits: 1, then one of 3, 4, 5 or 8, then nine more. Text starting with 12 fails.
		Pattern p = Pattern.compile("^[1][3458][0-9]{9}$"); // 验证手机号
		Matcher m = p.matcher(str);
		return m.matches();

	}
}

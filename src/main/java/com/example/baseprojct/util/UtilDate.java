/*
 * Turns a server time string into display text.
 */
package com.example.baseprojct.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间转显示文字
 */
public class UtilDate {

	/**
	 * 服务器时间（"yyyy-MM-dd HH:mm:ss" 或 unix 秒数）转为 "yyyy-MM-dd HH:mm"，无法识别时原样返回
	 */
	public static String strDateToDate(String strDate) {
		if (strDate == null) {
			return null;
		}
		SimpleDateFormat show = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		String text = strDate.trim();
		try {
			// Any all-digit text is taken as unix seconds and multiplied by 1000, since Date
			// counts milliseconds; unparsable text falls to the catch and comes back untrimmed.
			if (text.matches("\\d+")) {
				return show.format(new Date(Long.parseLong(text) * 1000L));
			}
			return show.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text));
		} catch (Exception e) {
			return strDate;
		}
	}
}

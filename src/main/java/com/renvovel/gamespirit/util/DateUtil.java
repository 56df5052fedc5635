/*
 * Formats a Date by a SimpleDateFormat pattern, default locale and zone.
 */
package com.renvovel.gamespirit.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}

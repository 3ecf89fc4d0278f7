/*
 * Turns second-based timestamps into Dates or formatted text.
 */
package com.cytano.youhuoclient.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具，时间戳单位为秒
 */
public class DateUtil {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String timestampToString(Integer seconds) {
		return timestampToString(seconds, DEFAULT_PATTERN);
	}

	public static String timestampToString(Integer seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(TimestampToDate(seconds));
	}

	public static Date TimestampToDate(Integer seconds) {
		// The 1000L literal makes the multiplication happen in long, so large second counts do not
		// overflow int.
		return new Date(seconds * 1000L);
	}
}

/*
 * Logging helpers that use simple class names as tags and pass messages through String.valueOf, so
 * null prints as "null".
 */
package com.cytano.youhuoclient.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	// msg 可能为 null，Log 不接受 null
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}

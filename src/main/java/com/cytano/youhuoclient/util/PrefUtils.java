/*
 * Reads and writes strings and booleans in one private SharedPreferences file held in a static
 * field.
 */
package com.cytano.youhuoclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具，使用应用的一个配置文件
 */
public class PrefUtils {
	private static final String PREF_NAME = "youhuo";
	private static SharedPreferences sp;

	/**
	 * Must run before any getter or setter, since all of them use sp.
	 */
	public static void init(Context context) {
		sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		sp.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}

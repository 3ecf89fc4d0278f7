/*
 * Shows a toast with the given duration, from either a string or a string resource id.
 */
package com.cytano.youhuoclient.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面工具
 */
public class UIUtils {

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}

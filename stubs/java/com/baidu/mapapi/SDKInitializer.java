// Stand-in for Baidu's SDKInitializer: the map SDK stand-ins need no set-up, so this does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}

package com.obbetia.util;

import android.util.Log;

/**
 * 错误记录。
 */
public class Debug {

	private static final String TAG = "Debug";

	public static void warning(Exception ex) {
		Log.w(TAG, String.valueOf(ex), ex);
	}
}

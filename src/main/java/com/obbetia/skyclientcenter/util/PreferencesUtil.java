package com.obbetia.skyclientcenter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（SharedPreferences "SP"）的读写。
 */
public class PreferencesUtil {

	private static PreferencesUtil instance;
	private final SharedPreferences mSP;

	private PreferencesUtil(Context context) {
		mSP = context.getApplicationContext().getSharedPreferences(StringUtils.SHARED_PREFERENCE,
				Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesUtil(context);
		}
		return instance;
	}

	/** 没有该项时返回 ""。 */
	public String getString(String key) {
		return mSP.getString(key, "");
	}

	public void put(String key, String value) {
		mSP.edit().putString(key, value).commit();
	}
}

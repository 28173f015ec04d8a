package com.obbetia.skyclientcenter.util;

import android.content.Context;

/**
 * 屏幕尺寸工具。
 */
public class CommonUtil {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return UtilClass.dip2px(context, dpValue);
	}
}

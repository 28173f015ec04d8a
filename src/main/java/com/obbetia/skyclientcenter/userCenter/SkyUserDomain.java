package com.obbetia.skyclientcenter.userCenter;

import android.content.Context;

/**
 * 当前登录用户。openId 为用户中心的用户号；本应用没有登录界面，未登录时为 ""。
 */
public class SkyUserDomain {

	private static SkyUserDomain instance;

	public String openId = "";

	private SkyUserDomain() {
	}

	public static synchronized SkyUserDomain getInstance(Context context) {
		if (instance == null) {
			instance = new SkyUserDomain();
		}
		return instance;
	}
}

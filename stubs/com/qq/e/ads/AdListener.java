/*
 * Stand-in for the ad service SDK (not available): it shows no ad and reports that no ad came.
 */
package com.qq.e.ads;

public interface AdListener {
	void onNoAd();

	void onBannerClosed();

	void onAdReceiv();

	void onAdExposure();

	void onAdClicked();
}

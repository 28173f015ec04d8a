/*
 * Stand-in for the ad service SDK (not available): it shows no ad and reports that no ad came.
 */
package com.qq.e.ads;

public interface InterstitialAdListener {
	void onAdReceive();

	void onBack();

	void onClicked();

	void onExposure();

	void onFail();
}

/*
 * Stand-in for the ad service SDK (not available): it shows no ad and reports that no ad came.
 */
package com.qq.e.gridappwall;

public interface GridAppWallListener {
	void onAdPresent();

	void onAdFailed(int errorCode);

	void onAdDismissed();
}

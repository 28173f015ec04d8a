/*
 * Stand-in for the ad service SDK (not available): it shows no ad and reports that no ad came.
 */
package com.qq.e.gridappwall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** showRelativeTo presents no wall and reports onAdFailed(0: no ad) on the main thread. */
public class GridAppWall {
	private final GridAppWallListener listener;

	public GridAppWall(String appId, String posId, Activity activity, GridAppWallListener listener) {
		this.listener = listener;
	}

	public void showRelativeTo(View anchor) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailed(0);
				}
			}
		});
	}
}

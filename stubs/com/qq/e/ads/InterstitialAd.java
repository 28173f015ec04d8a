/*
 * Stand-in for the ad service SDK (not available): it shows no ad and reports that no ad came.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** loadAd reports onFail on the main thread; show has nothing to show. */
public class InterstitialAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Activity activity, String appId, String posId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onFail();
				}
			}
		});
	}

	public void show(Activity activity) {
	}
}

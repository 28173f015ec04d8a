/*
 * Stand-in for the ad service SDK (not available): it shows no ad and reports that no ad came.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.view.View;

/** An empty view in place of the banner, taking no room; fetchAd reports onNoAd on the main thread. */
public class AdView extends View {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onNoAd();
				}
			}
		});
	}
}

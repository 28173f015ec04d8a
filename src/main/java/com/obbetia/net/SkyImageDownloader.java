/*
 * Fetches one image over HTTP and decodes it to a Bitmap, blocking until it is done.
 */
package com.obbetia.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载网络图片（在后台线程调用）。
 */
public class SkyImageDownloader {

	private static final String TAG = "SkyImageDownloader";
	private static final int TIMEOUT = 10000;

	/** 地址为空、下载或解码失败时返回 null。 */
	public static Bitmap loadbitmapFromUrl(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 10 seconds, so a stalled server ends in an
			// exception and null.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 returns null without reading the body, and the finally
			// below still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "loadbitmapFromUrl " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

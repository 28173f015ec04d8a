/*
 * Holds process-wide shared objects as static finals: a thread pool, a string-keyed bitmap cache,
 * and a concurrent map from integer to string.
 */
package com.obbetia.util;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class CommonRes {
	public static final ThreadPool threadPool = new ThreadPool(3, 10);
	public static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(160); // 内存缓存
	public static final ConcurrentHashMap<Integer, String> circlePepole = new ConcurrentHashMap<Integer, String>(100);

}

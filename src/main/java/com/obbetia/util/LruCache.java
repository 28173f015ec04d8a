package com.obbetia.util;

/**
 * 内存缓存，最多保存 maxSize 项，超出时移除最久未用的项。
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}

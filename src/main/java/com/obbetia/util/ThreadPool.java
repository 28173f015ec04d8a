package com.obbetia.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：核心线程数与最大线程数。
 */
public class ThreadPool extends ThreadPoolExecutor {

	public ThreadPool(int coreSize, int maxSize) {
		super(coreSize, maxSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}
}

/*
 * Stand-in for the ad service SDK (not available): it shows no ad and reports that no ad came.
 */
package com.qq.e.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}

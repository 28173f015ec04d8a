/*
 * Small helpers for the DLNA control side: this phone's Wi-Fi address, and time and date text.
 */
package com.obbetia.dlnacontrol;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	/** This phone's IPv4 address on the Wi-Fi connection, or null when it has none. */
	public static InetAddress getLocaleAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		// 0 stands for no address, which also covers a missing WifiManager or connection info.
		if (ip == 0)
			return null;
		// The int holds the address in little-endian byte order.
		byte[] bytes = new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
		try {
			// For example, the int 0x0100A8C0 gives the bytes C0 A8 00 01, which is the address
			// 192.168.0.1.
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/** Seconds as "HH:MM:SS". */
	public static String getSeekString(int seconds) {
		// 3725 seconds gives 01:02:05. Hours are not capped at 24.
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/** Today as "yyyy-MM-dd". */
	public static String currentDate() {
		// Uses the device's default time zone, as transalateDate does.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A time in milliseconds since 1970 as the date "yyyy-MM-dd". */
	public static String transalateDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}

package com.obbetia.util;

/**
 * Base64 text of bytes on one line (no line breaks), as URL parameters need it.
 */
public class Base64 {
	public static String encodeToString(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

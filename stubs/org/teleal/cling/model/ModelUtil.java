// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelUtil {
	private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})(\\.\\d+)?");

	/** "H+:MM:SS[.F+]" to whole seconds; anything else throws IllegalArgumentException. */
	public static long fromTimeString(String s) {
		Matcher m = s == null ? null : TIME.matcher(s.trim());
		if (m == null || !m.matches())
			throw new IllegalArgumentException("Can't parse time string: " + s);
		return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
	}

	/** Seconds to "HH:MM:SS". */
	public static String toTimeString(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}
}

package com.obbetia.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads "@str:K=V;K=V;" data: each pair is split at its first '='; a later pair replaces an earlier
 * one of the same name. getStringValue gives null for a name that is absent.
 */
public class SkyDataDecomposer {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public SkyDataDecomposer(String data) {
		if (data == null) return;
		if (data.startsWith("@str:")) data = data.substring(5);
		for (String pair : data.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}

	public String getStringValue(String name) {
		return values.get(name);
	}
}

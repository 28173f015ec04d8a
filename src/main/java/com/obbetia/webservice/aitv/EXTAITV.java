/*
 * Calls AITV functions through the inherited callFunc under a fixed namespace, with false for the
 * base flag. The call's result becomes text through its toString.
 */
package com.obbetia.webservice.aitv;

import com.obbetia.webservice.RemoteClient;

/**
 * AITV extension service at a given entry point. getStarInfo returns the reply text, "" when the
 * call fails.
 */
public class EXTAITV extends RemoteClient {
	private static final String NAMESPACE = "http://vendor.example/aitv";

	public EXTAITV(String entryPoint) {
		super(entryPoint, NAMESPACE, false);
	}

	public String getStarInfo(String star) {
		return callFunc("getStarInfo", star).toString();
	}
}

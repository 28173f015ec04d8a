package com.obbetia.webSDK.utils;

/**
 * Named entry points of the web SDK, each with its host.
 */
public enum EntryPointEnum {
	tvos("tvos.example");

	private final String host;

	private EntryPointEnum(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}
}

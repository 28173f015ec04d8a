/*
 * Holds one request's method, URI and headers behind getters; the fields are final.
 */
package com.obbetia.http;

import java.util.Collections;
import java.util.Map;

/**
 * A request received by the HTTP server: method, URI and headers (names in lower case).
 */
public class HTTPRequest {

	private final String method;
	private final String uri;
	private final Map<String, String> headers;

	public HTTPRequest(String method, String uri, Map<String, String> headers) {
		this.method = method;
		this.uri = uri;
		// A null map becomes an empty one, so getHeader never works on a null map.
		this.headers = headers == null ? Collections.<String, String> emptyMap() : headers;
	}

	public String getMethod() {
		return method;
	}

	public String getURI() {
		return uri;
	}

	public String getHeader(String name) {
		// The lookup lowercases the name, so it matches only when the stored keys are lowercase.
		// An absent header gives null.
		return headers.get(name.toLowerCase());
	}
}

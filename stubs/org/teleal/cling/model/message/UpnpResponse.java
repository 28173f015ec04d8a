// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.model.message;

public class UpnpResponse {
	/**
	 * There are no getters; Cling's UpnpResponse exposes getStatusCode and getStatusMessage.
	 */
	private final int statusCode;
	private final String statusMessage;

	public UpnpResponse(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	@Override
	public String toString() {
		return "(UpnpResponse) " + statusCode + " " + statusMessage;
	}
}

// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.model;

public class MediaInfo {
	private final String currentURI;
	private final String currentURIMetaData;
	private final String mediaDuration;

	public MediaInfo(String currentURI, String currentURIMetaData, String mediaDuration) {
		this.currentURI = currentURI;
		this.currentURIMetaData = currentURIMetaData;
		this.mediaDuration = mediaDuration;
	}

	public String getCurrentURI() {
		return currentURI;
	}

	public String getCurrentURIMetaData() {
		return currentURIMetaData;
	}

	public String getMediaDuration() {
		return mediaDuration;
	}
}

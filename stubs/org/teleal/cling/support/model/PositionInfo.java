// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.model;

import org.teleal.cling.model.ModelUtil;

public class PositionInfo {
	private final String trackURI;
	private final String trackDuration;
	private final String relTime;
	private final int relCount;

	public PositionInfo(String trackURI, String trackDuration, String relTime, int relCount) {
		this.trackURI = trackURI;
		this.trackDuration = trackDuration;
		this.relTime = relTime;
		this.relCount = relCount;
	}

	/** Position in the track, "HH:MM:SS". */
	public String getRelTime() {
		return relTime;
	}

	/** Length of the track, "HH:MM:SS" ("00:00:00" when unknown). */
	public String getTrackDuration() {
		return trackDuration;
	}

	/**
	 * No null or NOT_IMPLEMENTED check here; Cling's version returns -1 for those.
	 */
	public long getTrackElapsedSeconds() {
		return ModelUtil.fromTimeString(relTime);
	}

	public long getTrackDurationSeconds() {
		return ModelUtil.fromTimeString(trackDuration);
	}

	public int getRelCount() {
		return relCount;
	}

	@Override
	public String toString() {
		return "(PositionInfo) Track: " + trackURI + " RelTime: " + relTime + " Duration: " + trackDuration;
	}
}

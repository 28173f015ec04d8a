// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.model.types;

/** A device type, e.g. "MediaRenderer" (urn:schemas-upnp-org:device:MediaRenderer:1). */
public class DeviceType {
	private final String type;

	public DeviceType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

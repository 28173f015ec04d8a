// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.model.types;

/** A service type of the UPnP device architecture, e.g. "AVTransport" (version 1). */
public class UDAServiceType {
	private final String type;

	public UDAServiceType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Compares the type only; Cling's ServiceType also compares namespace and version.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof UDAServiceType && type.equals(((UDAServiceType) o).type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return "urn:schemas-upnp-org:service:" + type + ":1";
	}
}

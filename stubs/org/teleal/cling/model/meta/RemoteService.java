// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDAServiceType;

/** A service of a device on the network. */
public class RemoteService {
	private final RemoteDevice device;
	private final UDAServiceType serviceType;

	public RemoteService(RemoteDevice device, UDAServiceType serviceType) {
		this.device = device;
		this.serviceType = serviceType;
	}

	public RemoteDevice getDevice() {
		return device;
	}

	public UDAServiceType getServiceType() {
		return serviceType;
	}
}

// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.registry;

public interface Registry {
	void addListener(RegistryListener listener);

	void removeListener(RegistryListener listener);

	/** Forgets every known remote device; each listener hears remoteDeviceRemoved for each. */
	void removeAllRemoteDevices();

	void shutdown();
}

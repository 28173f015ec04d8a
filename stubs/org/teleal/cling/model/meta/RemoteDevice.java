// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDAServiceType;

import standin.StandInTv;

/** A device found on the network, known with all its services. Equal by UDN. */
public class RemoteDevice {
	private final StandInTv tv;
	private final DeviceDetails details;
	private final DeviceType type;
	private final List<RemoteService> services = new ArrayList<RemoteService>();

	public RemoteDevice(StandInTv tv) {
		this.tv = tv;
		this.details = new DeviceDetails(tv.getFriendlyName());
		this.type = new DeviceType(tv.getDeviceType());
		for (String serviceType : tv.getServiceTypes())
			services.add(new RemoteService(this, new UDAServiceType(serviceType)));
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public DeviceType getType() {
		return type;
	}

	/** The device's service of that type, or null when it has none. */
	public RemoteService findService(UDAServiceType serviceType) {
		// Only this device's own services are searched; Cling also looks through embedded devices.
		for (RemoteService s : services)
			if (s.getServiceType().equals(serviceType))
				return s;
		return null;
	}

	/** The device at the other end of the network. */
	public StandInTv getTv() {
		return tv;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RemoteDevice && tv.getUdn().equals(((RemoteDevice) o).tv.getUdn());
	}

	@Override
	public int hashCode() {
		return tv.getUdn().hashCode();
	}

	@Override
	public String toString() {
		return "(RemoteDevice) " + tv.getUdn() + " " + details.getFriendlyName();
	}
}

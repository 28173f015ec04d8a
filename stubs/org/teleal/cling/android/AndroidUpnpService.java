// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Cling's interface also has get() and getConfiguration(), which are missing here.
 */
public interface AndroidUpnpService {
	Registry getRegistry();

	ControlPoint getControlPoint();
}

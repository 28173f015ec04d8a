// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.controlpoint;

import java.util.concurrent.Future;

/**
 * Here no request goes over the network; in Cling, search sends an SSDP M-SEARCH.
 */
public interface ControlPoint {
	/** Sends the action; its success/failure callback runs later on a worker thread. */
	Future<?> execute(ActionCallback callback);

	/** Subscribes to the service's events; the callback hears them on a worker thread. */
	void execute(SubscriptionCallback callback);

	/** Searches the network; renderers that answer are announced to the registry listeners. */
	void search(int mxSeconds);
}

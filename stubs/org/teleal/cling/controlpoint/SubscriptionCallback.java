// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteService;

/** A subscription to a service's events and what to do with them. */
public abstract class SubscriptionCallback {
	protected final RemoteService service;
	protected final int requestedDurationSeconds;
	/**
	 * This object exists from construction, so every callback gets the same non-null subscription;
	 * in Cling it is made when subscribing and failed can receive null.
	 */
	final GENASubscription subscription = new GENASubscription();

	protected SubscriptionCallback(RemoteService service, int requestedDurationSeconds) {
		this.service = service;
		this.requestedDurationSeconds = requestedDurationSeconds;
	}

	public RemoteService getService() {
		return service;
	}

	protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

	protected abstract void established(GENASubscription subscription);

	protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	protected abstract void eventReceived(GENASubscription subscription);

	protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);
}

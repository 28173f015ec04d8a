// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteService;

/** An action call and what to do with its answer. */
public abstract class ActionCallback {
	protected final ActionInvocation actionInvocation;

	/**
	 * This one builds the invocation from the service and action name; Cling's ActionCallback
	 * takes a ready ActionInvocation and is itself a Runnable.
	 */
	protected ActionCallback(RemoteService service, String actionName) {
		this.actionInvocation = new ActionInvocation(service, actionName);
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}

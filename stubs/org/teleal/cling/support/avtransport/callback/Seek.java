// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;

/** AVTransport action Seek to a track position "HH:MM:SS". */
public abstract class Seek extends ActionCallback {
	public Seek(RemoteService service, String relativeTimeTarget) {
		super(service, "Seek");
		// No InstanceID input here; Cling sends InstanceID 0 by default.
		actionInvocation.setInput("Unit", "REL_TIME");
		actionInvocation.setInput("Target", relativeTimeTarget);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}

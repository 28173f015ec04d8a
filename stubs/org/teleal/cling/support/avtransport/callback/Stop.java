// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;

/** AVTransport action Stop. */
public abstract class Stop extends ActionCallback {
	public Stop(RemoteService service) {
		// No InstanceID input here; Cling sends InstanceID 0 by default.
		super(service, "Stop");
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}

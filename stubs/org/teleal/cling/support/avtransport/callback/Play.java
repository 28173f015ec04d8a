// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;

/** AVTransport action Play. */
public abstract class Play extends ActionCallback {
	public Play(RemoteService service) {
		super(service, "Play");
		// Only Speed is set; Cling also sends InstanceID 0 by default.
		actionInvocation.setInput("Speed", "1");
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}

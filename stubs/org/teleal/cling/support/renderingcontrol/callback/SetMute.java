// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;

/** RenderingControl action SetMute of the Master channel. */
public abstract class SetMute extends ActionCallback {
	public SetMute(RemoteService service, boolean desiredMute) {
		super(service, "SetMute");
		// No InstanceID input here; Cling sends InstanceID 0 by default.
		actionInvocation.setInput("Channel", "Master");
		actionInvocation.setInput("DesiredMute", desiredMute ? "1" : "0");
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}

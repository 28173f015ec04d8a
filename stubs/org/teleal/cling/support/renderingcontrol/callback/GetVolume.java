// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;

/** RenderingControl action GetVolume of the Master channel. */
public abstract class GetVolume extends ActionCallback {
	public GetVolume(RemoteService service) {
		super(service, "GetVolume");
		// Only Channel is set; Cling also sends InstanceID 0 by default.
		actionInvocation.setInput("Channel", "Master");
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, Integer.parseInt(invocation.getOutput("CurrentVolume")));
	}

	public abstract void received(ActionInvocation invocation, int currentVolume);
}

// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;

/** RenderingControl action SetVolume of the Master channel (0..100). */
public abstract class SetVolume extends ActionCallback {
	public SetVolume(RemoteService service, long newVolume) {
		super(service, "SetVolume");
		// No InstanceID input here; Cling sends InstanceID 0 by default.
		actionInvocation.setInput("Channel", "Master");
		actionInvocation.setInput("DesiredVolume", String.valueOf(newVolume));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}

// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.support.model.PositionInfo;

/** AVTransport action GetPositionInfo. */
public abstract class GetPositionInfo extends ActionCallback {
	public GetPositionInfo(RemoteService service) {
		// No InstanceID input here; Cling sends InstanceID 0 by default.
		super(service, "GetPositionInfo");
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, new PositionInfo(invocation.getOutput("TrackURI"), invocation.getOutput("TrackDuration"),
				invocation.getOutput("RelTime"), Integer.parseInt(invocation.getOutput("RelCount"))));
	}

	public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}

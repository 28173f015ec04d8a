// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.support.model.MediaInfo;

/** AVTransport action GetMediaInfo. */
public abstract class GetMediaInfo extends ActionCallback {
	public GetMediaInfo(RemoteService service) {
		// No InstanceID input here; Cling sends InstanceID 0 by default.
		super(service, "GetMediaInfo");
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, new MediaInfo(invocation.getOutput("CurrentURI"), invocation.getOutput("CurrentURIMetaData"),
				invocation.getOutput("MediaDuration")));
	}

	public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}

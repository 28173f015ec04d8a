// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteService;

/** AVTransport action SetAVTransportURI: the media to play and its DIDL-Lite metadata. */
public abstract class SetAVTransportURI extends ActionCallback {
	public SetAVTransportURI(RemoteService service, String uri, String metadata) {
		super(service, "SetAVTransportURI");
		// No InstanceID input here; Cling sends InstanceID 0 by default.
		actionInvocation.setInput("CurrentURI", uri);
		actionInvocation.setInput("CurrentURIMetaData", metadata);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}

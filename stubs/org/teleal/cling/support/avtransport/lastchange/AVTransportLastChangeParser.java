// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.avtransport.lastchange;

import org.teleal.cling.support.lastchange.LastChangeParser;
import org.teleal.cling.support.model.TransportState;

/** Reads the AVTransport variables of a LastChange document (an unknown state throws). */
public class AVTransportLastChangeParser extends LastChangeParser {
	public AVTransportLastChangeParser() {
	}

	@Override
	protected Object createValue(String name, String val) {
		// Only TransportState is read; Cling's parser reads every AVTransport variable.
		if ("TransportState".equals(name))
			return new AVTransportVariable.TransportState(TransportState.valueOf(val));
		return null;
	}
}

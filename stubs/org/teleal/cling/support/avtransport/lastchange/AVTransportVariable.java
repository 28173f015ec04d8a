// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.avtransport.lastchange;

/** The evented state variables of AVTransport that this app reads. */
public class AVTransportVariable {
	/**
	 * Only this variable exists here; Cling defines one per AVTransport variable.
	 */
	public static class TransportState {
		private final org.teleal.cling.support.model.TransportState value;

		public TransportState(org.teleal.cling.support.model.TransportState value) {
			this.value = value;
		}

		public org.teleal.cling.support.model.TransportState getValue() {
			return value;
		}
	}
}

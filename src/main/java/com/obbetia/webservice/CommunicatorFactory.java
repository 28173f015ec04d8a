/*
 * Defaults the entry point to EntryPoint.CURRENT_SERVICE_EP in the one-argument form. The protocol
 * match is case-sensitive, and any other name, null included, yields null rather than an
 * exception.
 */
package com.obbetia.webservice;

import com.obbetia.webservice.soap.SoapCommunicator;

/**
 * Builds the communicator for a protocol name; "soap" is the only protocol there is.
 */
public class CommunicatorFactory {
	public static Communicator createCommunicator(String protocol) {
		return createCommunicator(protocol, EntryPoint.CURRENT_SERVICE_EP);
	}

	public static Communicator createCommunicator(String protocol, String entryPoint) {
		if ("soap".equals(protocol)) {
			return new SoapCommunicator(entryPoint);
		}
		return null;
	}
}

/*
 * Stand-in for the ksoap2 library (not served by Maven Central): a SOAP 1.1 Fault read from a
 * reply's Body, thrown by SoapSerializationEnvelope.getResponse().
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	/**
	 * Only the code and string are kept; ksoap2's SoapFault also carries faultactor and the detail
	 * element.
	 */
	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}

/*
 * Stand-in for the ksoap2 library (not served by Maven Central): one SOAP element with a namespace,
 * a name and ordered named properties (text values or nested SoapObjects).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** The value of the first property of that name: a String for a text element. */
	public Object getProperty(String name) {
		// A text value comes back here as a plain String, whereas ksoap2 reads an untyped text
		// element back as a SoapPrimitive.
		int i = names.indexOf(name);
		if (i < 0) throw new RuntimeException("illegal property: " + name);
		return values.get(i);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}

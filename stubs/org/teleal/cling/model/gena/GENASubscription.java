// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.model.gena;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A subscription to a service's evented state variables; holds the values of the latest event. */
public class GENASubscription {
	/**
	 * Values are the raw event values; Cling's map holds StateVariableValue objects instead.
	 */
	private Map<String, Object> currentValues = new HashMap<String, Object>();

	/** State variable name to value, e.g. "LastChange" to its XML document. */
	public Map<String, Object> getCurrentValues() {
		return currentValues;
	}

	public void setCurrentValues(Map<String, Object> values) {
		currentValues = Collections.unmodifiableMap(new HashMap<String, Object>(values));
	}
}

// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.RemoteService;

/** One call of a service action: its name, input arguments and, once answered, output arguments. */
public class ActionInvocation {
	private final RemoteService service;
	private final String actionName;
	/**
	 * Arguments are plain strings keyed by name; Cling holds them as typed ActionArgumentValue
	 * objects checked against the action's declared arguments.
	 */
	private final Map<String, String> input = new LinkedHashMap<String, String>();
	private Map<String, String> output = new LinkedHashMap<String, String>();

	public ActionInvocation(RemoteService service, String actionName) {
		this.service = service;
		this.actionName = actionName;
		// Every call carries InstanceID 0 from the start; in Cling the caller sets each input
		// argument, InstanceID included.
		input.put("InstanceID", "0");
	}

	public RemoteService getService() {
		return service;
	}

	public String getActionName() {
		return actionName;
	}

	public void setInput(String name, String value) {
		input.put(name, value);
	}

	public Map<String, String> getInput() {
		return input;
	}

	public void setOutput(Map<String, String> values) {
		output = new LinkedHashMap<String, String>(values);
	}

	/** The output argument's value; an empty one (e.g. no metadata on an idle TV) reads as null, as callers check. */
	public String getOutput(String name) {
		String value = output.get(name);
		return value == null || value.length() == 0 ? null : value;
	}
}

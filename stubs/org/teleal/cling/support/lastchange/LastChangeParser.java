// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.lastchange;

/** Turns one evented variable of a LastChange document (element name and "val") into its object. */
public abstract class LastChangeParser {
	/** The variable's object, or null for a variable this service does not evaluate. */
	protected abstract Object createValue(String name, String val);
}

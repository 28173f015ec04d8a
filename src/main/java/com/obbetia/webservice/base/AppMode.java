/*
 * Holds the mode in one public, mutable static field, starting at 0.
 */
package com.obbetia.webservice.base;

/**
 * Product mode read by EntryPoint: 0 and 4 use the test server, 2 the server named in
 * /skydir/general_config.xml.
 */
public class AppMode {
	public static int currentMode = 0;
}

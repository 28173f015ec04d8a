/*
 * Accepts a message and discards it, because i has an empty body.
 */
package com.obbetia.datacollection;

public class Logger {

	public static void i(String msg) {
	}
}

/*
 * Binds the URL content handler and starts the servers before a subclass's first test; stops the
 * servers after its last.
 */
package com.obbetia;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class whose tests ask the stand-in content and log servers, started once for the class. */
public abstract class ServedTest {

	@BeforeClass
	public static void server() throws Exception {
		HostWiring.urlContentAsStream();
		HostWiring.servers();
	}

	@AfterClass
	public static void stop() throws Exception {
		HostWiring.stopServers();
	}
}

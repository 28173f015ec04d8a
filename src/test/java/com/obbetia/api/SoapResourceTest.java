/*
 * Runs Resource calls for Media against a ContentServer started on a free port, covering typed
 * listing and lookup, a SOAP fault and an unreachable port. It also covers StarInformation, which
 * is given the same server's host and port through a system property. The server starts once for
 * the class, and the property is cleared before it stops.
 */
package com.obbetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetia.api.resource.Media;
import com.obbetia.api.resource.Resource;
import com.obbetia.skypai.StarInformation;
import com.obbetia.standin.server.ContentServer;
import com.obbetia.webservice.RemoteCallResult;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SOAP resource API and star information, over the ksoap2 stand-in against the content stand-in. */
public class SoapResourceTest {
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port; the returned port is reused by every resource
		// in the class.
		port = ContentServer.start(0);
		System.setProperty("skypai.star.host", "127.0.0.1:" + port);
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("skypai.star.host");
		ContentServer.stop();
	}

	private static Resource<Media> resource(int p) {
		// Only the port varies, so one test can aim the same path at a closed port.
		return new Resource<Media>(Media.class, "http://test-ws.example:" + p + "/webservices/webservice_ep.php");
	}

	@Test
	public void listTopsGivesTypedMediaThatShowSourceFinds() throws Exception {
		Resource<Media> r = resource(port);
		ResultList<Media> tops = r.ListTops("1", 0, 9);
		// total is compared with 0 rather than with a count, so the test holds for any non-empty
		// catalogue.
		assertTrue(tops.total != 0);
		Media first = tops.result.get(0);
		assertNotNull(first.ID);
		assertNotNull(first.Thumb);
		assertEquals(first.Title, r.ShowSource(first.ID).Title);
		// An unknown ID gives null instead of throwing.
		assertNull(r.ShowSource("no-such-id"));
	}

	@Test
	public void faultAndTransportFailureBecomeErrorResults() throws Exception {
		RemoteCallResult fault = resource(port).callFunc("NoSuchFunction", "x");
		assertEquals(RemoteCallResult.ERROR_FAULT, fault.getErrorCode());
		assertTrue(fault.getErrorMessage().length() > 0);
		// A fault result prints as an empty string.
		assertEquals("", fault.toString());

		int closed;
		// Binding port 0 and closing it again yields a port that very likely has no listener,
		// which provokes a transport failure.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Resource<Media> down = resource(closed);
		assertEquals(RemoteCallResult.ERROR_NO_RESPONSE, down.callFunc("ListTops", "0001", "1").getErrorCode());
		// After the transport failure, ShowSource returns null rather than throwing.
		assertNull(down.ShowSource("1001"));
	}

	@Test
	public void starInformationReadsTheStarAndFallsBackToNone() {
		StarInformation star = new StarInformation("林一凡");
		assertEquals("林一凡", star.getNamenow());
		assertEquals("金牛座", star.getStar());
		assertEquals("篮球", star.getFavourite());
		assertEquals("无", star.getFaith());

		// For an unknown name, getNamenow is empty and other fields fall back to the same
		// placeholder checked above.
		StarInformation unknown = new StarInformation("无名氏");
		assertEquals("", unknown.getNamenow());
		assertEquals("无", unknown.getJob());
	}
}

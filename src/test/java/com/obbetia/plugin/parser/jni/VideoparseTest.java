package com.obbetia.plugin.parser.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in the app's (Robolectric) class loader: the JVM binds a native library to the one loader that loads it first. */
@RunWith(RobolectricTestRunner.class)
public class VideoparseTest {
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String page = ex.getRequestURI().getPath().equals("/show.html")
					? "<html><title>第一集</title><a href=\"http://cdn.example/a.html\">a</a>"
						+ "<video src=\"http://cdn.example/v/ep1.mp4?k=1\"></video>"
						+ "<a href=\"http://cdn.example/v/ep2.m3u8\">2</a></html>"
					: "<html><title>无</title><a href=\"http://cdn.example/a.html\">a</a></html>";
			byte[] b = page.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getParseReturnsFirstMediaUrlOfPage() {
		videoinfo info = new videoparse().getParse(base + "/show.html");
		assertEquals(0, info.ErrorId);
		assertEquals("http://cdn.example/v/ep1.mp4?k=1", info.NomalUrl);
		assertEquals("ep1", info.VideoId);
		assertEquals("第一集", info.VideoTitle);
	}

	@Test
	public void getParseReportsErrorWithoutMediaOrPage() {
		videoinfo none = new videoparse().getParse(base + "/plain.html");
		assertNotEquals(0, none.ErrorId);
		assertNull(none.NomalUrl);
		server.stop(0);
		videoinfo down = new videoparse().getParse(base + "/show.html");
		assertNotEquals(0, down.ErrorId);
		assertNull(down.NomalUrl);
	}
}

/*
 * Serves a media-store video over HTTP through DLNAService and checks the responses byte for byte:
 * the whole file, byte ranges, HEAD, a picture reached by a fixed negative id, and 404s for
 * everything else. Each test registers one video row with id 7 and a 5000-byte file before the
 * service is created. The service is destroyed after each test, so every test starts with a new
 * one.
 */
package com.obbetia.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.provider.MediaStore;

import com.obbetia.HostWiring;
import com.obbetia.dlnacontrol.DLNAService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

	private DLNAService service;
	private byte[] video;

	/**
	 * Byte i holds (i * 7) mod 256, so a shifted or truncated range differs from the expected
	 * slice; index 37 holds 259 mod 256 = 3. Missing parent directories are created, and the bytes
	 * are returned for comparison; PushToTvTest reuses this method.
	 */
	static byte[] writeFile(File file, int length) throws Exception {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = (byte) (i * 7);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return bytes;
	}

	@Before
	public void setUp() throws Exception {
		// Order matters here: the store is set up first, then the row is added, then the service
		// starts.
		HostWiring.setupMediaStore();
		File file = new File(Environment.getExternalStorageDirectory(), "Movies/trip.mp4");
		video = writeFile(file, 5000);
		HostWiring.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 7, "_data", file.getPath(),
				"mime_type", "video/mp4", "title", "trip", "date_added", 1);
		service = HostWiring.service(DLNAService.class);
	}

	@After
	public void tearDown() {
		service.onDestroy();
	}

	private static HttpURLConnection open(String path, String method, String range) throws Exception {
		// Every request goes to port 9999 on the loopback interface.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9999" + path).openConnection();
		c.setRequestMethod(method);
		// A null range sends no Range header, which asks for the whole body.
		if (range != null)
			c.setRequestProperty("Range", range);
		return c;
	}

	private static byte[] body(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads to end of stream. HttpURLConnection.getInputStream throws on 4xx codes, so this is
		// only used on successful responses.
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void servesMediaStoreFileWholeAndByRange() throws Exception {
		HttpURLConnection whole = open("/video/7", "GET", null);
		assertEquals(200, whole.getResponseCode());
		assertEquals("video/mp4", whole.getContentType());
		assertEquals("bytes", whole.getHeaderField("Accept-Ranges"));
		assertArrayEquals(video, body(whole));

		// The range is inclusive: 1000-1999 covers 1000 bytes, which matches copyOfRange with its
		// exclusive end of 2000.
		HttpURLConnection part = open("/video/7", "GET", "bytes=1000-1999");
		assertEquals(206, part.getResponseCode());
		assertEquals("bytes 1000-1999/5000", part.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(video, 1000, 2000), body(part));

		// An open-ended range runs to the last byte, here 4900 to 4999, which is 100 bytes.
		HttpURLConnection tail = open("/video/7", "GET", "bytes=4900-");
		assertEquals(206, tail.getResponseCode());
		assertArrayEquals(Arrays.copyOfRange(video, 4900, 5000), body(tail));

		// A start past the end of the 5000-byte file cannot be satisfied and gets 416.
		assertEquals(416, open("/video/7", "GET", "bytes=6000-").getResponseCode());

		HttpURLConnection head = open("/video/7", "HEAD", null);
		assertEquals(200, head.getResponseCode());
		assertEquals("5000", head.getHeaderField("Content-Length"));
		// HEAD reports the full length but sends no body.
		assertEquals(0, body(head).length);
	}

	@Test
	public void servesRotatedPictureByItsFixedId() throws Exception {
		// The file sits at the storage root and has no media-store row; id -1002 still reaches
		// image_2.jpg.
		byte[] rotated = writeFile(new File(Environment.getExternalStorageDirectory(), "image_2.jpg"), 300);
		HttpURLConnection c = open("/image/-1002", "GET", null);
		assertEquals(200, c.getResponseCode());
		assertEquals("image/jpeg", c.getContentType());
		assertArrayEquals(rotated, body(c));
	}

	@Test
	public void answers404ForUnknownIdsAndOtherPaths() throws Exception {
		// Kind and id must both match: id 7 is a video, so /audio/7 fails. Unknown ids, unknown
		// negative ids, a path with .. segments and the root path all get 404.
		assertEquals(404, open("/video/8", "GET", null).getResponseCode());
		assertEquals(404, open("/audio/7", "GET", null).getResponseCode());
		assertEquals(404, open("/image/-1003", "GET", null).getResponseCode());
		assertEquals(404, open("/video/-1001", "GET", null).getResponseCode());
		assertEquals(404, open("/video/7/../../etc/passwd", "GET", null).getResponseCode());
		assertEquals(404, open("/", "GET", null).getResponseCode());
	}
}

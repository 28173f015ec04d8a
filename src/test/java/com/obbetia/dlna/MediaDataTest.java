/*
 * Builds DIDL-Lite metadata with VideoData, AudioData and ImageData and reads it back with the
 * same string slicing the share and widget code use. Each case checks the title, the media type,
 * the resource URL and the protocol info.
 */
package com.obbetia.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The DIDL-Lite metadata read back the way ShareActivity and WidgetService read it. */
public class MediaDataTest {

	/** ShareActivity.getCurrentMediaInfo / WidgetService.getCurrentMediaInfo. */
	private static String title(String metaData) {
		// Takes the text between the first dc:title> and the next </; for example
		// <dc:title>a</dc:title> gives a.
		return metaData.split("dc:title>")[1].split("</")[0];
	}

	/** WidgetService.getCurrentMediaType: 0 unknown, 1 image, 2 audio, 3 video. */
	private static int type(String metaData) {
		// Audio is tested before image and image before video, so the first match wins; a video
		// whose metadata also contains the word audio would read as 2.
		return metaData.contains("audio") ? 2 : metaData.contains("image") ? 1 : metaData.contains("video") ? 3 : 0;
	}

	@Test
	public void eachKindReadsBackItsTitleAndType() {
		VideoData video = new VideoData(true);
		video.id = 3;
		video.url = "/sdcard/Movies/a.mp4";
		video.tittle = "猫和老鼠 <1> & 2";
		String uri = video.getURI("192.168.1.5");
		// A local video gets a URL on port 9999 of the given host, built from its kind and id.
		assertEquals("http://192.168.1.5:9999/video/3", uri);
		String meta = video.getMediaData(uri);
		// Markup characters in the title are escaped as XML entities, so the reader sees them
		// still encoded.
		assertEquals("猫和老鼠 &lt;1&gt; &amp; 2", title(meta));
		assertEquals(3, type(meta));
		assertTrue(meta.contains("protocolInfo=\"http-get:*:video/mp4:*\""));

		AudioData audio = new AudioData();
		audio.id = 4;
		audio.url = "/sdcard/Music/b.mp3";
		audio.tittle = "歌";
		audio.singer = "歌手";
		meta = audio.getMediaData(audio.getURI("10.0.0.2"));
		assertEquals("歌", title(meta));
		assertEquals(2, type(meta));
		assertTrue(meta.contains("audio/mpeg") && meta.contains(">http://10.0.0.2:9999/audio/4</res>"));

		ImageData rotated = new ImageData();
		// The negative id passes straight into the URL path, as checked below.
		rotated.id = -1003;
		meta = rotated.getMediaData(rotated.getURI("10.0.0.2"));
		// No title: an empty one (the readers' split("</")[0] needs a limit of -1 to read it).
		assertTrue(meta.contains("<dc:title></dc:title>"));
		assertEquals(1, type(meta));
		assertTrue(meta.contains("image/jpeg") && meta.contains("/image/-1003<"));
	}

	@Test
	public void webVideoKeepsItsOwnUrl() {
		VideoData web = new VideoData(false);
		// The query string contains an &, which checks escaping inside the res element.
		web.url = "http://video.example/play?id=1&q=hd";
		web.tittle = "直播";
		// With false, getURI ignores the host and returns url unchanged.
		assertEquals(web.url, web.getURI("10.0.0.2"));
		String meta = web.getMediaData(web.url);
		assertEquals("直播", title(meta));
		assertEquals(3, type(meta));
		assertTrue(meta.contains(">http://video.example/play?id=1&amp;q=hd</res>"));
	}
}

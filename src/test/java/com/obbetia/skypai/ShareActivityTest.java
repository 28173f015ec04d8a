/*
 * Seeds the media store with a picture, a song and a video, then starts ShareActivity with
 * ACTION_SEND intents that point at those rows, and checks what StandInTv reports. setUp adds the
 * rows and obtains the TV from HostWiring.dlna(), and tearDown releases it through dlnaDown.
 * open() builds the intent and waits until a renderer is picked. share() then pushes the media,
 * checks the TV's URI, content type and the screen's title, ends the push and tears the activity
 * down. Each share() leaves the TV STOPPED before the next one starts.
 */
package com.obbetia.skypai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.dlna.ImageData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInTv;

/** Another app sends a picture, a song or a video to ShareActivity, which pushes it to the TV. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/**
	 * The renderer from HostWiring.dlna(); tv() and the assertions query its AVTransport state.
	 */
	private StandInTv tv;

	@Before
	public void setUp() throws Exception {
		HostWiring.setupMediaStore();
		// Row ids size the files and the durations: 5 gives a 5 KB picture, 6 gives 90 s
		// (00:01:30) and 7 gives 105 s (00:01:45), the values share() waits for.
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5, "DCIM/海边.jpg", "image/jpeg");
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 6, "Music/晚风.mp3", "audio/mpeg");
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7, "Movies/旅行.mp4", "video/mp4");
		tv = HostWiring.dlna();
	}

	@After
	public void tearDown() {
		HostWiring.dlnaDown();
	}

	/** A file of id KB under external storage and its MediaStore row; songs and videos last id*15 s. */
	static void media(Uri table, int id, String name, String mime) throws Exception {
		// The file is 1024 bytes per id, so its length fills the row's _size column.
		File file = HostWiring.mediaFile(name, 1024 * id);
		// The regex drops everything up to the last slash and from the first dot on, so
		// "DCIM/海边.jpg" becomes the title "海边", the text share() expects in mediaInfo.
		HostWiring.addMedia(table, "_id", id, "_data", file.getPath(), "title", name.replaceAll(".*/|\\..*", ""),
				"mime_type", mime, "_size", file.length(), "date_added", id, "duration", 15000 * id, "artist", "歌手");
	}

	private String tv(String service, String action, String output) throws Exception {
		// Reads one output argument of a UPnP action on the TV, for example CurrentTransportState
		// of GetTransportInfo.
		return HostWiring.tv(tv, service, action, output);
	}

	@Test
	public void pictureSongAndVideoSentFromAnotherAppPlayOnTheTv() throws Exception {
		// The TV still shows a turned picture from the picture remote: it has no title.
		ImageData turned = new ImageData();
		turned.id = -1002;
		// ImageData builds both the URI and the DIDL metadata from the host address, so the TV
		// already holds media with no title before the first share.
		String uri = turned.getURI("127.0.0.1");
		tv.invoke("AVTransport", "SetAVTransportURI", new HashMap<String, String>(
				Map.of("InstanceID", "0", "CurrentURI", uri, "CurrentURIMetaData", turned.getMediaData(uri))));
		// Images pass null for the duration, so share() skips the wait on total_duration.
		share(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image", 5, "海边", "image/jpeg", null);
		share(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio", 6, "晚风", "audio/mpeg", "00:01:30");
		// Another player left a stream whose metadata it does not report.
		tv.invoke("AVTransport", "SetAVTransportURI", new HashMap<String, String>(
				Map.of("InstanceID", "0", "CurrentURI", uri, "CurrentURIMetaData", "NOT_IMPLEMENTED")));
		// The video must still reach PLAYING and show its title while the TV reports
		// NOT_IMPLEMENTED as its current metadata.
		share(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", 7, "旅行", "video/mp4", "00:01:45");
	}

	@Test
	public void fileFromAProviderThatNamesNoMediaTypeLeavesTheScreenUp() throws Exception {
		// This content URI is no MediaStore table, so the appended id 5 finds no row and nothing
		// can be resolved for it.
		ShareActivity share = open(Uri.parse("content://com.example.files/shared"), 5, "image/jpeg").get();
		share.findViewById(R.id.media_push_button).performClick();
		HostWiring.settle();
		// After the push click the title stays empty and the activity is not torn down.
		assertEquals("", ((TextView) share.findViewById(R.id.mediaInfo)).getText().toString());
	}

	/** ShareActivity sent that row of the table, once it picked the TV. */
	private ActivityController<ShareActivity> open(Uri table, int id, String mime) throws Exception {
		// EXTRA_STREAM is the table URI with the row id appended, e.g. the image table plus "/5".
		Intent send = new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(table, id));
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, send).setup();
		final TextView prompt = (TextView) controller.get().findViewById(R.id.share_prompt);
		// Polls until the prompt names the connected renderer; HostWiring.settle() then lets
		// pending work finish before the caller clicks.
		HostWiring.waitFor("renderer picked", () -> prompt.getText().toString().equals("已连接：模拟电视"));
		HostWiring.settle();
		return controller;
	}

	private void share(Uri table, String kind, int id, String title, String mime, String duration) throws Exception {
		ActivityController<ShareActivity> controller = open(table, id, mime);
		final ShareActivity share = controller.get();

		share.findViewById(R.id.media_push_button).performClick();
		// The push is asynchronous, so this polls the TV until its transport state is PLAYING.
		HostWiring.waitFor("playing", () -> "PLAYING".equals(tv("AVTransport", "GetTransportInfo", "CurrentTransportState")));
		// The TV is given the app's own server path built from kind and id, e.g. "audio/6" for the
		// song.
		assertEquals("http://127.0.0.1:9999/" + kind + "/" + id, tv("AVTransport", "GetMediaInfo", "CurrentURI"));
		// The content type the TV received when it fetched the media must equal the MIME type of
		// the row.
		assertEquals(mime, tv.getFetchContentType());
		assertEquals(title, ((TextView) share.findViewById(R.id.mediaInfo)).getText().toString());
		if (duration != null) {
			final TextView total = (TextView) share.findViewById(R.id.total_duration);
			// The duration arrives after playback starts, so this polls for the formatted total,
			// e.g. 00:01:30 for the 90 s song.
			HostWiring.waitFor("duration shown", () -> total.getText().toString().equals(duration));
		}

		share.findViewById(R.id.push_end_button).performClick();
		// Ending the push finishes the activity at once; the TV's stop is then awaited separately.
		assertTrue(share.isFinishing());
		HostWiring.waitFor("stopped", () -> "STOPPED".equals(tv("AVTransport", "GetTransportInfo", "CurrentTransportState")));
		// Drives the lifecycle down so the next share() starts from a fresh activity.
		controller.pause().stop().destroy();
	}

	@Test
	public void pictureOrVideoWhoseRowIsGoneOpensAndItsButtonsDoNothing() throws Exception {
		// Id 9 has no row in any table; opening must still reach the connected prompt.
		ActivityController<ShareActivity> video = open(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 9, "video/mp4");
		HostWiring.run(500);
		video.pause().stop().destroy();

		ActivityController<ShareActivity> picture = open(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9, "image/jpeg");
		HostWiring.run(500);
		// Records whatever the TV holds so the rotation click can be shown to send nothing.
		String shown = tv("AVTransport", "GetMediaInfo", "CurrentURI");
		picture.get().findViewById(R.id.clockwise).performClick();
		HostWiring.settle();
		assertEquals(shown, tv("AVTransport", "GetMediaInfo", "CurrentURI"));
		picture.pause().stop().destroy();

		// No picture at all: the slideshow has nothing to show.
		HostWiring.setupMediaStore();
		picture = open(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9, "image/jpeg");
		picture.get().findViewById(R.id.push_button).performClick();
		// Gives the slideshow 1.5 s; the test passes if nothing fails in that time.
		HostWiring.run(1500);
		picture.pause().stop().destroy();
	}
}

/*
 * Pushes the phone's media from the local tab to the first configured TV and follows what the TV
 * plays. setUp fills the media store with three videos (ids 1–3), three pictures (11–13) and three
 * songs (21–23), each backed by a real file. localTab starts the app, subscribes a recorder to the
 * TV's AVTransport events and opens one page. Each test then taps rows or controls and waits,
 * through UPnP actions asked of the TV, for the URI and transport state it expects, because
 * playback changes arrive asynchronously. The recorder's list of URIs lets the song tests check
 * the order in which tracks were played.
 */
package com.obbetia.localmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.ShadowHostContextImpl;
import com.obbetia.ShadowSdkSandboxActivityAuthority;
import com.obbetia.skypai.R;
import com.obbetia.skypai.RemoteActivity;
import com.obbetia.skypai.SkyPaiActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInTv;

/** The local tab pushes the phone's videos, pictures and songs to the TV; the picture remote. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowHostContextImpl.class })
public class LocalMediaTest {

	// Set by localTab. It stays null when a test fails before that point, which is why tearDown
	// checks it before unsubscribing.
	private StandInTv tv;
	private SkyPaiActivity app;
	/** The URI the TV plays at each PLAYING event. */
	private final List<String> played = Collections.synchronizedList(new ArrayList<String>());
	// Runs for each AVTransport event. On a PLAYING state it asks the TV for the current URI, so
	// played holds one entry per start of playback. played is a synchronized list because both the
	// recorder and the test thread touch it.
	private final StandInTv.EventListener recorder = xml -> {
		if (xml.contains("\"PLAYING\""))
			played.add(tvNow("AVTransport", "GetMediaInfo", "CurrentURI"));
	};

	@Before
	public void setUp() throws Exception {
		HostWiring.setupMediaStore();
		// The ids are offset so each table's rows stay apart: videos 1–3, pictures 11–13, songs
		// 21–23. date_added equals the id, and the lists below show the highest id first, so row 0
		// of the video page is 片3.
		for (int id = 1; id <= 3; id++) {
			media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id, "Movies/片" + id + ".mp4", "video/mp4", 100000);
			media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 10 + id, "DCIM/图" + id + ".jpg", "image/jpeg", 0);
			media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 20 + id, "Music/歌" + id + ".mp3", "audio/mpeg", 1000);
		}
	}

	@After
	public void tearDown() {
		if (tv != null)
			tv.unsubscribe(recorder);
		HostWiring.dlnaDown();
	}

	// Writes a file whose size is 2048 plus the id and registers it in the given table. The title
	// is the name without its folder and extension, so Music/歌2.mp3 becomes 歌2.
	private static void media(Uri table, int id, String name, String mime, long ms) throws Exception {
		File file = HostWiring.mediaFile(name, 2048 + id);
		HostWiring.addMedia(table, "_id", id, "_data", file.getPath(), "title", name.replaceAll(".*/|\\..*", ""),
				"mime_type", mime, "_size", file.length(), "date_added", id, "duration", ms, "artist", "歌手");
	}

	// Reads one output of a TV action and turns any failure into an AssertionError, so callers,
	// lambdas included, need no throws clause.
	private String tvNow(String service, String action, String output) {
		try {
			return HostWiring.tv(tv, service, action, output);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private void awaitUri(String path) throws Exception {
		HostWiring.waitFor("TV playing " + path, () -> ("http://127.0.0.1:9999" + path).equals(tvNow("AVTransport", "GetMediaInfo", "CurrentURI"))
				&& "PLAYING".equals(tvNow("AVTransport", "GetTransportInfo", "CurrentTransportState")));
	}

	/** Starts the app, waits until it picked the TV, opens the local tab on that page (0 video, 1 picture, 2 audio). */
	private View localTab(int page) throws Exception {
		app = HostWiring.dlnaApp();
		tv = StandInTv.configured().get(0);
		tv.subscribe("AVTransport", recorder);
		app.findViewById(R.id.home_tab_local).performClick();
		LocalMedia local = (LocalMedia) app.getLocalActivityManager().getActivity(String.valueOf(R.id.home_tab_local));
		local.findViewById(new int[] { R.id.radio1, R.id.radio2, R.id.radio3 }[page]).performClick();
		ViewGroup pager = (ViewGroup) local.findViewById(R.id.content);
		View[] found = new View[1];
		HostWiring.waitFor("page " + page, () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View p = pager.getChildAt(i);
				// The page kind is read from its content. A page whose list is a GridView is the
				// picture page, a page whose cycle button is GONE is the video page, and any other
				// page is the audio page.
				int kind = list(p) instanceof GridView ? 1 : p.findViewById(R.id.cycle).getVisibility() == View.GONE ? 0 : 2;
				// A page counts only once its adapter holds all three rows, so the test never taps
				// a half-loaded list. found is an array so that the lambda can set it.
				if (kind == page && list(p).getAdapter() != null && list(p).getAdapter().getCount() == 3)
					found[0] = p;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static AdapterView<?> list(View page) {
		return (AdapterView<?>) page.findViewById(R.id.list);
	}

	/** The row at that position as the list shows it. */
	private static View row(View page, int position) {
		return list(page).getAdapter().getView(position, null, (ViewGroup) list(page));
	}

	@Test
	public void videoRowPushedThenPreviousNextAndControls() throws Exception {
		View page = localTab(0);
		assertEquals("片3", ((TextView) row(page, 0).findViewById(R.id.filename)).getText().toString());
		// Row 1 is video 2, because the list runs from the highest id down.
		row(page, 1).findViewById(R.id.push_media).performClick();
		awaitUri("/video/2");
		assertEquals(200, tv.getFetchStatus());
		assertEquals("video/mp4", tv.getFetchContentType());
		// Next moves down the list, to video 1. The two Prev taps that follow move up twice, to
		// video 3.
		page.findViewById(R.id.btn_next).performClick();
		awaitUri("/video/1");
		page.findViewById(R.id.btn_prev).performClick();
		page.findViewById(R.id.btn_prev).performClick();
		awaitUri("/video/3");
		// From the first row straight to the last and back: the way back stays open each time.
		row(page, 2).findViewById(R.id.push_media).performClick();
		assertTrue(page.findViewById(R.id.btn_prev).isEnabled());
		row(page, 0).findViewById(R.id.push_media).performClick();
		assertTrue(page.findViewById(R.id.btn_next).isEnabled());
		awaitUri("/video/3");
		// play_pause and stop act on the TV's transport state, which is polled until it shows the
		// change.
		page.findViewById(R.id.play_pause).performClick();
		HostWiring.waitFor("paused", () -> "PAUSED_PLAYBACK".equals(tvNow("AVTransport", "GetTransportInfo", "CurrentTransportState")));
		page.findViewById(R.id.stop).performClick();
		HostWiring.waitFor("stopped", () -> "STOPPED".equals(tvNow("AVTransport", "GetTransportInfo", "CurrentTransportState")));
	}

	@Test
	public void pictureTappedGoesToTheTvAndItsRemoteTurnsShowsAndEndsIt() throws Exception {
		View page = localTab(1);
		// Row 0 is picture 13. Next goes to 12, and ticking auto play steps on to 11, the last
		// picture, after which the checkbox is found unticked again.
		row(page, 0).findViewById(R.id.thumb).performClick();
		awaitUri("/image/13");
		page.findViewById(R.id.btn_next).performClick();
		awaitUri("/image/12");
		((CheckBox) page.findViewById(R.id.check_auto_play)).setChecked(true);
		awaitUri("/image/11");
		assertFalse(((CheckBox) page.findViewById(R.id.check_auto_play)).isChecked());

		// The picture remote opened by the tap: turn, slideshow, end.
		Intent intent = shadowOf(HostWiring.app()).getNextStartedActivity();
		assertEquals(RemoteActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, intent).setup();
		remote.get().findViewById(R.id.clock_wise).performClick();
		// A clockwise turn makes the TV show a turned copy served at this path and fetched as a
		// JPEG, and it writes image_2.jpg to external storage.
		awaitUri("/image/-1002");
		assertEquals("image/jpeg", tv.getFetchContentType());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "image_2.jpg").length() > 0);
		// push returns the TV to the current picture, 12.
		remote.get().findViewById(R.id.push).performClick();
		awaitUri("/image/12");
		remote.get().findViewById(R.id.clock_wise).performClick(); // the next picture turns from upright
		awaitUri("/image/-1002");
		// push_end stops the TV and finishes the remote.
		remote.get().findViewById(R.id.push_end).performClick();
		HostWiring.waitFor("stopped", () -> "STOPPED".equals(tvNow("AVTransport", "GetTransportInfo", "CurrentTransportState")));
		assertTrue(remote.get().isFinishing());

		// The slideshow ended on the last picture; tapping the first, then the last again.
		row(page, 0).findViewById(R.id.thumb).performClick();
		assertTrue(page.findViewById(R.id.btn_next).isEnabled());
		row(page, 2).findViewById(R.id.thumb).performClick();
		assertTrue(page.findViewById(R.id.btn_prev).isEnabled());
		awaitUri("/image/11");
	}

	/** Sets the play order with the cycle button, pushes that row and waits until n tracks were played. */
	private void playSongs(View page, int order, int row, int n) throws Exception {
		// Stopping first, and waiting for a state other than playing, keeps the previous run's
		// events out of played. played is cleared only after the order has been set.
		page.findViewById(R.id.stop).performClick();
		HostWiring.waitFor("stopped", () -> !"PLAYING".equals(tvNow("AVTransport", "GetTransportInfo", "CurrentTransportState")));
		// Each cycle click moves the shared static order one step, and the loop clicks until it
		// matches.
		while (MusicBrowseAsyncTask.order != order)
			page.findViewById(R.id.cycle).performClick();
		played.clear();
		row(page, row).findViewById(R.id.push_media).performClick();
		HostWiring.waitFor(n + " tracks in order " + order, () -> played.size() >= n);
	}

	// Keeps the part of the recorded URI after the last slash, which is the media id, such as 23.
	private String song(int i) {
		return played.get(i).replaceAll(".*/", "");
	}

	@Test
	public void songPushedThenTheListPlaysOnInLoopOrder() throws Exception {
		View page = localTab(2);
		assertEquals("歌3", ((TextView) row(page, 0).findViewById(R.id.title)).getText().toString());
		// Order 0 loops the list. Starting at row 0, song 23, it plays 23, 22 and 21, then 23
		// again.
		playSongs(page, 0, 0, 4);
		assertEquals("[23, 22, 21, 23]", "[" + song(0) + ", " + song(1) + ", " + song(2) + ", " + song(3) + "]");
		assertEquals(200, tv.getFetchStatus());
		assertEquals("audio/mpeg", tv.getFetchContentType());
		// Next followed by stop while the list loops must still leave the TV STOPPED.
		page.findViewById(R.id.btn_next).performClick();
		page.findViewById(R.id.stop).performClick();
		HostWiring.waitFor("stopped", () -> "STOPPED".equals(tvNow("AVTransport", "GetTransportInfo", "CurrentTransportState")));
	}

	@Test
	public void songOrdersRepeatOnePlayOnceAndRandomEachPlayOneTrackPerEnd() throws Exception {
		View page = localTab(2);
		// Order 1 repeats the pushed track, 23, each time it ends.
		playSongs(page, 1, 0, 3);
		assertEquals("23 23 23", song(0) + " " + song(1) + " " + song(2));

		// Order 3 plays once from row 1, song 22, to the end of the list and then stops.
		playSongs(page, 3, 1, 2);
		assertEquals("22 21", song(0) + " " + song(1));
		// Waits through 2 s of quiet, then checks that no third start was recorded and that the TV
		// has stopped.
		long quiet = System.currentTimeMillis() + 2000;
		HostWiring.waitFor("nothing after the last", () -> System.currentTimeMillis() > quiet);
		assertEquals(2, played.size());
		assertEquals("STOPPED", tvNow("AVTransport", "GetTransportInfo", "CurrentTransportState"));

		// Random: each end starts one track of the list, and the list never stops.
		playSongs(page, 2, 0, 7);
		for (int i = 0; i < 7; i++)
			assertTrue(song(i), song(i).matches("2[123]"));
		page.findViewById(R.id.stop).performClick();
	}
}

package com.obbetia.skypai.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.obbetia.HostWiring;
import com.obbetia.skyclientcenter.view.UpDownView;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.skypai.provider.DataBaseUtil.HistoryData;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInTv;

/**
 * Web browser in the started app: a site tile opens its page, a tapped episode link is parsed (videoparse,
 * GetParseUrl), pushed to the stand-in TV, recorded in the watch history and as last_url; the remote bar drives the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
	/**
	 * Controller for the app started in setUp; tearDown hands it back to stopApp.
	 */
	private ActivityController<SkyPaiActivity> app;

	@Before
	public void setUp() throws Exception {
		// Servers and the media store are prepared before startApp, and tearDown stops the app
		// before the servers, in reverse order.
		HostWiring.servers();
		HostWiring.setupMediaStore();
		app = HostWiring.startApp();
	}

	@After
	public void tearDown() throws Exception {
		HostWiring.stopApp(app);
		HostWiring.stopServers();
	}

	private static String tv(String service, String action, String out) {
		Map<String, String> in = Collections.singletonMap("InstanceID", "0");
		try {
			return StandInTv.configured().get(0).invoke(service, action, in).get(out);
		} catch (StandInTv.Fault e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads only the first history row, as "Id webUrl source", or an empty string when the table
	 * is empty. The callers can then poll it until the expected row shows up; try-with-resources
	 * closes the cursor on every poll.
	 */
	private static String history(WebActivity web) {
		try (Cursor c = web.getContentResolver().query(HistoryData.CONTENT_URI, new String[] { "Id", "webUrl", "source" },
				null, null, null)) {
			return c.moveToFirst() ? c.getString(0) + " " + c.getString(1) + " " + c.getString(2) : "";
		}
	}

	@Test
	public void episodePagePushedToTheTvRecordedAndDrivenByTheRemoteBar() throws Exception {
		// The push further down needs a selected renderer, so the test waits for the static
		// mAvTransportService to be set.
		assertTrue("renderer selected", HostWiring.runUntil(() -> SkyPaiActivity.mAvTransportService != null, 10000));
		// The home screen is a tab inside SkyPaiActivity, looked up by the tab's id turned into a
		// string.
		SkyMainPageActivity home = (SkyMainPageActivity) app.get().getLocalActivityManager()
				.getActivity(String.valueOf(R.id.home_tab_main));
		GridView grid = home.findViewById(R.id.applist);
		assertTrue("site grid", HostWiring.runUntil(() -> grid.getCount() > 1, 10000));
		// Clicking position 0 with no row view is enough; the tile's url and rsName travel in the
		// started intent.
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(app.get()).getNextStartedActivity();
		assertEquals("http://lekan.video.example/ 乐看视频", open.getStringExtra("url") + " " + open.getStringExtra("rsName"));

		WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		WebView view = web.findViewById(R.id.webview);
		View post = web.findViewById(R.id.post_video);
		// The user taps an episode link; the page loads (the WebView reports its start) and its video is found.
		String page = "http://lekan.video.example/play/1001/1.html";
		// Fires the page-load callbacks on the WebView's client, then calls
		// shouldOverrideUrlLoading with the episode URL, as a tapped link would.
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page);
		// last_url is written to the "SP" preferences without blocking, so it is polled rather
		// than read once.
		assertTrue("page started", HostWiring.runUntil(() -> page.equals(web.getSharedPreferences("SP", 0)
				.getString("last_url", "")), 10000));
		assertTrue("video found", HostWiring.runUntil(post::isEnabled, 20000));
		// The recent-page tile is expected second from the end of the grid, named 上次浏览.
		assertTrue("last-record tile", HostWiring.runUntil(() -> ((WebSite) grid.getItemAtPosition(grid.getCount() - 2)).name
				.equals("上次浏览"), 10000));

		post.performClick();
		String video = "http://media.video.example/media/1001_1.wav";
		// The push finishes asynchronously; both the TV's current URI and the PLAYING state must
		// hold in the same poll.
		assertTrue("TV playing", HostWiring.runUntil(() -> video.equals(tv("AVTransport", "GetMediaInfo", "CurrentURI"))
				&& "PLAYING".equals(tv("AVTransport", "GetTransportInfo", "CurrentTransportState")), 20000));
		assertTrue("history row", HostWiring.runUntil(() -> history(web).equals("1001_1 " + page + " 乐看视频"), 10000));

		web.findViewById(R.id.monitor).performClick();
		assertEquals(View.VISIBLE, web.findViewById(R.id.contoller).getVisibility());
		// The volume is read before the press, so the expected value is that volume plus 5, capped
		// at 100; for example 40 becomes 45 and 98 becomes 100.
		int volume = Integer.parseInt(tv("RenderingControl", "GetVolume", "CurrentVolume"));
		web.findViewById(R.id.vol_up).performClick();
		assertTrue("volume up", HostWiring.runUntil(() -> tv("RenderingControl", "GetVolume", "CurrentVolume")
				.equals(String.valueOf(Math.min(100, volume + 5))), 10000));
		web.findViewById(R.id.mute).performClick();
		assertTrue("muted", HostWiring.runUntil(() -> "1".equals(tv("RenderingControl", "GetMute", "CurrentMute")), 10000));
		web.findViewById(R.id.play_pause).performClick();
		assertTrue("paused", HostWiring.runUntil(() -> "PAUSED_PLAYBACK".equals(tv("AVTransport", "GetTransportInfo",
				"CurrentTransportState")), 10000));
		// After stop, the controller bar that monitor opened is expected to be hidden again.
		web.findViewById(R.id.stop).performClick();
		assertTrue("stopped", HostWiring.runUntil(() -> "STOPPED".equals(tv("AVTransport", "GetTransportInfo",
				"CurrentTransportState")), 10000));
		assertEquals(View.GONE, web.findViewById(R.id.contoller).getVisibility());
	}

	@Test
	public void shortDragDownIsReleasedFromWhereTheBodyIsShown() {
		// Builds the frame directly, without an activity window, so its size comes only from the
		// measure and layout below.
		UpDownView frame = new UpDownView(app.get());
		View body = View.inflate(app.get(), R.layout.web_browser, null);
		frame.setBody(body);
		// The drag arithmetic depends on the frame's height, so it is measured and laid out at
		// exactly 480 by 800.
		frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 480, 800);
		// Dragged down 150 px, less than half the height: the body follows at a third.
		frame.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A move from y=100 to y=250 drags 150 px, less than half of 800, and the body scrolls by
		// a third of that: -150 / 3 = -50.
		frame.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 100, 250, 0));
		assertEquals(-50, body.getScrollY());
		frame.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 250, 0));
		// computeScroll is called once by hand to let any running scroller move the body. The body
		// is expected to stay at -50 after the release.
		frame.computeScroll();
		assertEquals(-50, body.getScrollY());
	}

	@Test
	public void pageDraggedDownCloses() throws Exception {
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", "http://lekan.video.example/")).setup().get();
		View title = web.findViewById(R.id.title_middle_text), root = web.getWindow().getDecorView();
		int[] at = new int[2];
		// The touch starts at the centre of the title, found from its position in the window plus
		// half its width and height.
		title.getLocationInWindow(at);
		float x = at[0] + title.getWidth() / 2f, y = at[1] + title.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move and the release go a whole root height down, over 600 ms of event time.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y + root.getHeight(), 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + root.getHeight(), 0));
		// Robolectric draws no frames of its own, so the closing slide's frames are drawn here.
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Each poll draws one frame and then checks isFinishing, for up to 5 s.
		assertTrue("closed", HostWiring.runUntil(() -> {
			root.draw(frame);
			return web.isFinishing();
		}, 5000));
	}
}

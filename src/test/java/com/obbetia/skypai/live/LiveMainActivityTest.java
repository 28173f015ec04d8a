package com.obbetia.skypai.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.standin.server.LogCollector;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInTv;

/** The live tab loads the portal; its skyjia:// links pin channels and push one to the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class LiveMainActivityTest {
	private ActivityController<SkyPaiActivity> app;
	private WebView web;
	/**
	 * The client the live page installed on its WebView; follow() calls it directly.
	 */
	private WebViewClient client;

	@After
	public void stop() throws Exception {
		HostWiring.stopApp(app);
		HostWiring.stopServers();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so
		// posted work can run.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Follows a link as the page does; for the pin links, waits for the pinned ids the page is told. */
	private String follow(String link) throws Exception {
		String before = shadowOf(web).getLastLoadedUrl();
		// true means the app handled the link itself instead of letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		// The push link loads no script, so there is nothing to wait for or decode.
		if (link.startsWith("skyjia://jsPushLive"))
			return null;
		// The answer is a new load, so this waits until the last loaded URL is no longer the one
		// seen before the link.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != before);
		String js = shadowOf(web).getLastLoadedUrl();
		Matcher m = Pattern.compile("^javascript:setTopInfo\\('(.*)'\\)$").matcher(js);
		assertTrue(js, m.find());
		// Flag 0 is Base64.DEFAULT; the bytes are read as UTF-8 JSON, e.g. ["2","12"].
		return new String(Base64.decode(m.group(1), 0), StandardCharsets.UTF_8);
	}

	@Test
	public void portalLinksPinChannelsAndPushToTheTv() throws Exception {
		HostWiring.servers();
		app = HostWiring.startApp();
		SkyPaiActivity activity = app.get();
		TextView prompt = (TextView) activity.findViewById(R.id.share_prompt);
		// Polls up to 10 s until a renderer is picked, since the push later needs one.
		assertTrue(HostWiring.runUntil(() -> prompt.getText().toString().startsWith("已连接："), 10000)); // first renderer picked
		activity.findViewById(R.id.home_tab_live).performClick();
		LiveMainActivity live = (LiveMainActivity) activity.getLocalActivityManager().getActivity(String.valueOf(R.id.home_tab_live));
		web = (WebView) live.findViewById(R.id.webview);
		client = shadowOf(web).getWebViewClient();
		String portal = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://live-portal.example/website/live/DLNA.php", portal);
		List<String> links = new ArrayList<String>();
		try (InputStream in = new URL(portal).openStream()) {
			// Finds links in both href attributes and location.href assignments, keeping them in
			// page order.
			Matcher m = Pattern.compile("(?:href=\"|location.href=')(skyjia://[^\"']+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			while (m.find())
				links.add(m.group(1));
		}
		String pin12 = link(links, "jsSaveChannel", "12"), pin2 = link(links, "jsSaveChannel", "2");

		// The first link is the saved-channel query the page runs on load; with nothing pinned it
		// answers [""].
		assertEquals("[\"\"]", follow(links.get(0))); // jsGetSavedChannel on load: nothing pinned
		assertEquals("[\"12\"]", follow(pin12));
		// A newly pinned channel goes in front: pinning 2 after 12 gives ["2","12"].
		assertEquals("[\"2\",\"12\"]", follow(pin2));
		assertEquals("置顶成功", toast());
		// Following the same pin link again unpins it, leaving ["12"] and a different toast.
		assertEquals("[\"12\"]", follow(pin2));
		assertEquals("取消成功", toast());

		// The log is cleared first so the wait below sees only the push's record.
		LogCollector.clear();
		follow(link(links, "jsPushLive", "1"));
		assertEquals(live.getString(R.string.has_push), toast());
		StandInTv set = StandInTv.configured().get(0);
		// The push reaches the first configured TV asynchronously, so its transport state is
		// polled.
		waitFor(() -> "PLAYING".equals(set.invoke("AVTransport", "GetTransportInfo", Collections.emptyMap()).get("CurrentTransportState")));
		assertEquals("http://media.video.example/media/live1.wav", set.invoke("AVTransport", "GetMediaInfo", Collections.emptyMap()).get("CurrentURI"));
		// Waits for the play log record, then checks the channel name in it.
		waitFor(() -> LogCollector.records().toString().contains("BJIPTV#"));
		assertTrue(LogCollector.records().toString().contains(", 新闻综合, -1, "));

		// Ordinary http links are also taken over and loaded into the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://live-portal.example/website/live/tv/"));
		assertEquals("http://live-portal.example/website/live/tv/", shadowOf(web).getLastLoadedUrl());
	}

	private static String link(List<String> links, String cmd, String id) {
		// The id must be followed by an optional quote and then a comma or brace, so looking for
		// id 1 does not match "id":"12".
		for (String l : links)
			if (l.startsWith("skyjia://" + cmd + "/") && URLDecoder.decode(l, StandardCharsets.UTF_8).matches(".*\"id\":\"?" + id + "\"?[,}].*"))
				return l;
		// Fails with the whole link list when no link matches.
		throw new AssertionError(cmd + " " + id + " not in " + links);
	}

	private static String toast() {
		// Toasts here use a custom view, so the text is read from its R.id.text child.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}
}

/*
 * Runs under Robolectric with ShadowWidgetHost to check the home-screen widget against a simulated
 * UPnP TV that HostWiring starts in setUp. The first test pushes a song to that TV, places the
 * widget and presses each button, waiting until both the TV's state and the widget's icons follow.
 * The second test lists four TVs and scrolls the widget to the last one. It then leaves one TV on
 * and checks the title the widget broadcasts when that TV is picked.
 */
package com.obbetia.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.ShadowWidgetHost;
import com.obbetia.dlna.AudioData;
import com.obbetia.skypai.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import standin.StandInTv;

/** The home-screen widget drives the renderer the app picked and shows its state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class TVWidgetTest {

	private StandInTv tv;
	/**
	 * Kept so that tearDown can destroy whichever service the test started.
	 */
	private WidgetService service;

	@Before
	public void setUp() throws Exception {
		HostWiring.setupMediaStore();
		// The song's MediaStore row uses _id 6, the same id the first test sets on its AudioData.
		File song = HostWiring.mediaFile("Music/晚风.mp3", 4096);
		HostWiring.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 6, "_data", song.getPath(),
				"mime_type", "audio/mpeg");
		tv = HostWiring.dlna();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.onDestroy();
		HostWiring.dlnaDown();
		// Removes the TV names the second test set, so later tests do not inherit them.
		System.clearProperty(StandInTv.NAMES_PROPERTY);
	}

	private String tv(String service, String action, String output) throws Exception {
		return HostWiring.tv(tv, service, action, output);
	}

	private static int icon(View widget, int id) {
		// Reads, through Robolectric's shadow, the resource id the ImageView's drawable was
		// created from, so assertions can compare it with R.drawable values.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void widgetButtonsDriveTheTvTheAppPickedAndShowItsState() throws Exception {
		// A song was pushed to the TV and stopped; the app picked the TV.
		AudioData song = new AudioData();
		song.id = 6;
		song.tittle = "晚风";
		String uri = song.getURI("127.0.0.1");
		// InstanceID 0 is the default AVTransport instance in UPnP; the metadata is built from the
		// song itself.
		tv.invoke("AVTransport", "SetAVTransportURI", new HashMap<String, String>(
				Map.of("InstanceID", "0", "CurrentURI", uri, "CurrentURIMetaData", song.getMediaData(uri))));
		HostWiring.mainService().setSelectedDevice("模拟电视");
		// The volume is read once so the buttons can be checked against it: up must give volume +
		// 5, and down must bring it back.
		int volume = Integer.parseInt(tv("RenderingControl", "GetVolume", "CurrentVolume"));

		// The user places the widget; the launcher later redraws it from what the widget sent.
		ShadowWidgetHost host = Shadow.extract(AppWidgetManager.getInstance(HostWiring.app()));
		int id = host.createWidget(TVWidget.class, R.layout.widget_layout);
		service = HostWiring.startedService(WidgetService.class);
		service.onStartCommand(new Intent(), 0, 2); // started once more: one press still acts once
		// The rotation below only rebuilds what the widget last sent, so the title must already
		// show the selected TV.
		HostWiring.waitFor("TV named", () -> ((TextView) host.getViewFor(id).findViewById(R.id.media_title)).getText()
				.toString().equals("模拟电视"));
		// Rebuilding the view from the stored widget state means the later clicks use only the
		// handlers the widget actually sent, as a launcher would.
		host.reconstructWidgetViewAsIfPhoneWasRotated(id);
		final View widget = host.getViewFor(id);
		assertEquals("模拟电视", ((TextView) widget.findViewById(R.id.media_title)).getText().toString());

		widget.findViewById(R.id.play_pause_button).performClick();
		HostWiring.waitFor("playing", () -> "PLAYING".equals(tv("AVTransport", "GetTransportInfo", "CurrentTransportState"))
				&& icon(widget, R.id.play_pause_button) == R.drawable.w_pause);
		assertEquals(200, tv.getFetchStatus());

		widget.findViewById(R.id.vol_up_button).performClick();
		HostWiring.waitFor("louder", () -> tv("RenderingControl", "GetVolume", "CurrentVolume").equals("" + (volume + 5)));
		widget.findViewById(R.id.vol_down_button).performClick();
		HostWiring.waitFor("back", () -> tv("RenderingControl", "GetVolume", "CurrentVolume").equals("" + volume));

		widget.findViewById(R.id.mute_button).performClick();
		HostWiring.waitFor("muted", () -> "1".equals(tv("RenderingControl", "GetMute", "CurrentMute"))
				&& icon(widget, R.id.mute_button) == R.drawable.w_mute);

		widget.findViewById(R.id.stop_button).performClick();
		HostWiring.waitFor("stopped", () -> "STOPPED".equals(tv("AVTransport", "GetTransportInfo", "CurrentTransportState"))
				&& icon(widget, R.id.play_pause_button) == R.drawable.w_play);
	}

	@Test
	public void listShrunkAfterScrollingThenATvWithoutTitleMetadataPicked() throws Exception {
		// Four TV names in this order; the first one, 甲, is later the only TV left on.
		System.setProperty(StandInTv.NAMES_PROPERTY, "甲,乙,丙,丁");
		HostWiring.mainService().searchDevices();
		HostWiring.waitFor("four TVs", () -> HostWiring.mainService().getRemoteRenderers().size() == 4);
		HostWiring.app().startService(new Intent(HostWiring.app(), WidgetService.class));
		service = HostWiring.startedService(WidgetService.class);
		HostWiring.settle();
		// Three DEVICES_NEXT broadcasts move the widget's list from the first TV to the fourth.
		for (int i = 0; i < 3; i++) // scrolled down to the fourth TV
			HostWiring.app().sendBroadcast(new Intent(TVWidget.DEVICES_NEXT_ACTION));
		HostWiring.settle();

		// Only 甲 is left on, playing a stream whose metadata it does not report; the widget picks it.
		StandInTv left = StandInTv.configured().get(0);
		left.invoke("AVTransport", "SetAVTransportURI", new HashMap<String, String>(Map.of("InstanceID", "0",
				"CurrentURI", "http://127.0.0.1/live.m3u8", "CurrentURIMetaData", "NOT_IMPLEMENTED")));
		// Narrowing the names and searching again shrinks the renderer list to 甲 alone while the
		// widget is still on the fourth entry.
		System.setProperty(StandInTv.NAMES_PROPERTY, "甲");
		HostWiring.mainService().searchDevices();
		HostWiring.waitFor("甲 alone", () -> HostWiring.mainService().getRemoteRenderers().size() == 1
				&& HostWiring.mainService().getRemoteRenderers().get(0).getDetails().getFriendlyName().equals("甲"));
		HostWiring.settle();
		// The broadcasts sent so far are counted, so that only those sent after picking the first
		// entry are read.
		int before = shadowOf(HostWiring.app()).getBroadcastIntents().size();
		HostWiring.app().sendBroadcast(new Intent(TVWidget.DEVICES_1_ACTION));
		HostWiring.settle();
		HostWiring.settle();
		String title = null;
		List<Intent> sent = shadowOf(HostWiring.app()).getBroadcastIntents();
		for (Intent intent : sent.subList(before, sent.size()))
			if (intent.getAction().equals(TVWidget.MEDIA_TITLE_ACTION))
				title = intent.getStringExtra("MEDIA_TITLE");
		// An empty string, not null: a MEDIA_TITLE broadcast must have been sent, and its title
		// must be empty.
		assertEquals("", title);
	}
}

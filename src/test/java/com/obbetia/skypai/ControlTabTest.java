/*
 * Runs the app against the first configured TV and checks the control tab, the renderer prompt and
 * the status-bar notification remote. setUp registers one video, id 7, so that playVideo can push
 * it the way other screens do. Each test then acts on views or notification buttons and waits for
 * the state it expects, reading it with UPnP actions asked of the TV, because commands and the
 * app's polling run asynchronously. The pad tests pin down the gesture rules: vertical drags step
 * the volume within 0 to 100, and horizontal drags seek by a twentieth of the track within its
 * ends.
 */
package com.obbetia.skypai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.ShadowHostContextImpl;
import com.obbetia.ShadowSdkSandboxActivityAuthority;
import com.obbetia.dlna.VideoData;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInTv;

/** Renderers found and picked, the control tab and the status-bar remote, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowHostContextImpl.class })
public class ControlTabTest {

	private StandInTv tv;
	private SkyPaiActivity app;

	@Before
	public void setUp() throws Exception {
		HostWiring.setupMediaStore();
		File file = HostWiring.mediaFile("Movies/旅行.mp4", 8192);
		HostWiring.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 7, "_data", file.getPath(),
				"mime_type", "video/mp4");
	}

	@After
	public void tearDown() {
		// Clears the renderer names and brings the DLNA side down, so every test starts from the
		// default TV.
		System.clearProperty(StandInTv.NAMES_PROPERTY);
		HostWiring.dlnaDown();
	}

	private void start() throws Exception {
		app = HostWiring.dlnaApp();
		tv = StandInTv.configured().get(0);
		app.findViewById(R.id.home_tab_control).performClick();
	}

	/** Pushes the phone's video of that length, as the other screens do, and waits until the poll shows it. */
	private void playVideo(long ms) throws Exception {
		// The fields describe the file registered in setUp, id 7.
		VideoData video = new VideoData(true);
		video.id = 7;
		video.url = "旅行.mp4";
		video.tittle = "旅行";
		video.duration = ms;
		String uri = video.getURI("127.0.0.1");
		SkyPaiActivity.play(uri, video.getMediaData(uri));
		// Waits for PLAYING and for the total time, formatted as hh:mm:ss. For example, 100000 ms
		// gives 00:01:40 and 7200000 ms gives 02:00:00.
		HostWiring.waitFor("playing", () -> "PLAYING".equals(tv("AVTransport", "GetTransportInfo", "CurrentTransportState"))
				&& text(R.id.total_duration).equals(String.format("%02d:%02d:%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60)));
	}

	// The extra arguments are input name and value pairs, such as DesiredVolume followed by 90.
	// output is null for actions whose answer is not read.
	private String tv(String service, String action, String output, String... in) throws Exception {
		return HostWiring.tv(tv, service, action, output, in);
	}

	private String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	// Returns the resource id the ImageView's drawable was created from, so icons can be compared
	// as R.drawable ids.
	private int icon(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// Inflates the remote views of notification 0 into a throwaway parent. Each call inflates
	// afresh, so icons read afterwards reflect the newest notification.
	private View notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0).contentView.apply(app, new FrameLayout(app));
	}

	/** A drag on the gesture pad from (100, 100) by dx, dy. */
	private void drag(float dx, float dy) {
		View pad = app.findViewById(R.id.remote_control);
		// All three events share one down time. The move and up events come 50 ms and 100 ms
		// later, at the same end point.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	private void awaitTv(String what, String service, String action, String output, String value) throws Exception {
		HostWiring.waitFor(what, () -> value.equals(tv(service, action, output)));
	}

	@Test
	public void firstRendererPickedThenAnotherFromTheListUnderThePrompt() throws Exception {
		System.setProperty(StandInTv.NAMES_PROPERTY, "客厅电视,卧室电视");
		start();
		// With two renderers named, the first is picked without user action and shows in the
		// prompt, in the notification and in MainService.
		assertEquals("已连接：客厅电视", text(R.id.share_prompt));
		assertEquals("已连接：客厅电视", ((TextView) notification().findViewById(R.id.device)).getText().toString());
		assertEquals("客厅电视", HostWiring.mainService().getSelectedDevice());

		// Tapping the prompt opens the device list, which refills. The wait lasts until both
		// renderers are back and the prompt shows a connection again.
		app.findViewById(R.id.share_prompt).performClick();
		ListView list = (ListView) app.findViewById(R.id.device_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		HostWiring.waitFor("both found again", () -> list.getAdapter().getCount() == 2
				&& text(R.id.share_prompt).startsWith("已连接："));
		// Picking row 1 switches every view to the second renderer and hides the list.
		list.performItemClick(null, 1, 1);
		assertEquals("已连接：卧室电视", text(R.id.share_prompt));
		assertEquals("已连接：卧室电视", ((TextView) notification().findViewById(R.id.device)).getText().toString());
		assertEquals("卧室电视", HostWiring.mainService().getSelectedDevice());
		assertEquals(View.GONE, list.getVisibility());

		// A pick made elsewhere (the dongle screen) through MainService shows in the prompt and the notification.
		HostWiring.mainService().setSelectedDevice("客厅电视");
		HostWiring.waitFor("prompt", () -> text(R.id.share_prompt).equals("已连接：客厅电视"));
		assertEquals("已连接：客厅电视", ((TextView) notification().findViewById(R.id.device)).getText().toString());
	}

	@Test
	public void controlTabPlaysPausesSeeksMutesAndStopsTheTv() throws Exception {
		start();
		// The starting volume is read first, so the expected value after each volume change can be
		// worked out from it.
		int volume = Integer.parseInt(tv("RenderingControl", "GetVolume", "CurrentVolume"));
		playVideo(100000);
		SeekBar bar = (SeekBar) app.findViewById(R.id.seekbar);
		assertTrue(bar.isEnabled());
		// The bar runs from 0 to 100, so dragging it to 50 on a 100 s track is expected to land at
		// 00:00:50.
		assertEquals(100, bar.getMax());
		HostWiring.waitFor("icon", () -> icon(app.getWindow().getDecorView(), R.id.play_pause) == R.drawable.remote_pause);

		app.findViewById(R.id.play_pause).performClick();
		awaitTv("paused", "AVTransport", "GetTransportInfo", "CurrentTransportState", "PAUSED_PLAYBACK");
		assertEquals(R.drawable.remote_play, icon(app.getWindow().getDecorView(), R.id.play_pause));

		// The bar dragged to 50 s; the poll then shows the TV there.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(50);
		listener.onProgressChanged(bar, 50, true);
		listener.onStopTrackingTouch(bar);
		awaitTv("seeked", "AVTransport", "GetPositionInfo", "RelTime", "00:00:50");
		HostWiring.waitFor("poll", () -> text(R.id.current_time).equals("00:00:50") && bar.getProgress() == 50);

		// Pad: up by 400 px raises the volume by (400 / 150 + 1) * 5; right seeks on by 1/20 of the track.
		drag(0, -400);
		awaitTv("louder", "RenderingControl", "GetVolume", "CurrentVolume", "" + Math.min(100, volume + 15));
		drag(200, 0);
		awaitTv("seeked on", "AVTransport", "GetPositionInfo", "RelTime", "00:00:55");

		app.findViewById(R.id.mute).performClick();
		awaitTv("muted", "RenderingControl", "GetMute", "CurrentMute", "1");
		HostWiring.waitFor("mute icon", () -> icon(app.getWindow().getDecorView(), R.id.mute) == R.drawable.mute_on_);

		app.findViewById(R.id.stop).performClick();
		awaitTv("stopped", "AVTransport", "GetTransportInfo", "CurrentTransportState", "STOPPED");
	}

	@Test
	public void statusBarRemoteButtonsDriveTheTv() throws Exception {
		start();
		int volume = Integer.parseInt(tv("RenderingControl", "GetVolume", "CurrentVolume"));
		playVideo(100000);
		// The pause comes from the TV itself, so the app's icon can only follow it through the
		// app's poll.
		tv("AVTransport", "Pause", null);
		HostWiring.waitFor("paused", () -> icon(app.getWindow().getDecorView(), R.id.play_pause) == R.drawable.remote_play);

		notification().findViewById(R.id.play_pause_button).performClick();
		awaitTv("playing", "AVTransport", "GetTransportInfo", "CurrentTransportState", "PLAYING");
		assertEquals(R.drawable.w_pause, icon(notification(), R.id.play_pause_button));
		// Volume up adds 5, capped at 100, and volume down takes 5 off. The min of 95 covers a
		// start at 100, where up stays at 100 and down gives 95.
		notification().findViewById(R.id.vol_up_button).performClick();
		awaitTv("louder", "RenderingControl", "GetVolume", "CurrentVolume", "" + Math.min(100, volume + 5));
		notification().findViewById(R.id.vol_down_button).performClick();
		awaitTv("back", "RenderingControl", "GetVolume", "CurrentVolume", "" + Math.min(95, volume));
		notification().findViewById(R.id.mute_button).performClick();
		awaitTv("muted", "RenderingControl", "GetMute", "CurrentMute", "1");
		assertEquals(R.drawable.w_mute, icon(notification(), R.id.mute_button));
		notification().findViewById(R.id.stop_button).performClick();
		awaitTv("stopped", "AVTransport", "GetTransportInfo", "CurrentTransportState", "STOPPED");
		// After stop, the notification shows the play icon again.
		assertEquals(R.drawable.w_play, icon(notification(), R.id.play_pause_button));
	}

	@Test
	public void padVolumeStepsWithTheDragLengthWithin0To100() throws Exception {
		start();
		// Each step gives the start volume, the vertical drag in px and the expected volume. 90
		// with 400 up is 90 + 15, capped to 100. 100 with 320 down is 100 − (2 + 1) × 5 = 85. 85
		// with 160 up is 85 + 10 = 95. 5 with 400 down is 5 − 15, floored to 0.
		String[][] steps = { { "90", "-400", "100" }, { "100", "320", "85" }, { "85", "-160", "95" }, { "5", "400", "0" } };
		for (String[] step : steps) {
			tv("RenderingControl", "SetVolume", null, "DesiredVolume", step[0]);
			drag(0, Float.parseFloat(step[1]));
			awaitTv("volume " + step[2], "RenderingControl", "GetVolume", "CurrentVolume", step[2]);
		}
		// A tap after a drag is a new gesture that decides nothing: the volume stays.
		tv("RenderingControl", "SetVolume", null, "DesiredVolume", "50");
		View pad = app.findViewById(R.id.remote_control);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Two settles give any volume command the tap might have sent time to reach the TV before
		// the volume is read.
		HostWiring.settle();
		HostWiring.settle();
		assertEquals("50", tv("RenderingControl", "GetVolume", "CurrentVolume"));
	}

	@Test
	public void padSeeksATwentiethOfTheTrackWithinItsEnds() throws Exception {
		start();
		// A two-hour track makes one twentieth equal to 6 minutes.
		playVideo(7200000);
		// Paused so the position stays where each Seek puts it until the drag moves it.
		tv("AVTransport", "Pause", null);
		// Each step gives the start position, the horizontal drag in px and the expected position.
		// 01:02:03 plus 6 min is 01:08:03. 01:58:00 plus 6 min is capped at 02:00:00. 00:40:00
		// minus 6 min is 00:34:00. 00:03:00 minus 6 min stops at 00:00:00.
		String[][] steps = { { "01:02:03", "200", "01:08:03" }, { "01:58:00", "200", "02:00:00" },
				{ "00:40:00", "-200", "00:34:00" }, { "00:03:00", "-200", "00:00:00" } };
		for (String[] step : steps) {
			tv("AVTransport", "Seek", null, "Unit", "REL_TIME", "Target", step[0]);
			drag(Float.parseFloat(step[1]), 0);
			awaitTv("at " + step[2], "AVTransport", "GetPositionInfo", "RelTime", step[2]);
		}
	}
}

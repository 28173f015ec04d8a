/*
 * Starts the app as the host does and checks its main screen. The delayed home refresh, the
 * notification, the update dialog and the ad banner are checked at start. Clicking the four bottom
 * tabs swaps the body, the header and the search icon. The side menu opens its screens, and back
 * and the SKY_BACK broadcast close it. setUp starts the servers and the media store, notes the
 * uptime clock just before startApp, and keeps the controller and activity for every test;
 * tearDown stops the app before the servers.
 */
package com.obbetia.skypai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obbetia.HostWiring;
import com.obbetia.dongle.DongleConfigActivity;
import com.obbetia.localmedia.LocalMedia;
import com.obbetia.skypai.collection.CollectionActivity;
import com.obbetia.skypai.live.LiveMainActivity;
import com.obbetia.skypai.mainpage.SkyMainPageActivity;
import com.obbetia.skypai.mainpage.UpdateHomePageInfoService;
import com.obbetia.skypai.moviehistory.MovieHistoryActivity;
import com.obbetia.skypai.update.VersionCheckerDialog;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Start, bottom tabs, side menu: SkyPaiActivity started as the host does (HostWiring.startApp). */
@RunWith(RobolectricTestRunner.class)
public class SkyPaiActivityTest {
	/**
	 * Kept for tearDown, which passes it to HostWiring.stopApp.
	 */
	private ActivityController<SkyPaiActivity> app;
	private SkyPaiActivity activity;
	/** The clock at onCreate: making the window visible runs layout frames that move the clock on. */
	private long createdAt;

	@Before
	public void setUp() throws Exception {
		HostWiring.servers();
		HostWiring.setupMediaStore();
		// Read before startApp so the timing test can measure from creation rather than from after
		// layout.
		createdAt = SystemClock.uptimeMillis();
		app = HostWiring.startApp();
		activity = app.get();
	}

	@After
	public void tearDown() throws Exception {
		HostWiring.stopApp(app);
		HostWiring.stopServers();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private Activity tab(int id) {
		// Tab pages are child activities registered under the tab's view id as a string.
		return activity.getLocalActivityManager().getActivity(String.valueOf(id));
	}

	@Test
	public void startShowsMainTabGridNotificationUpdateAndRefreshesHomeAfterTwoSeconds() throws Exception {
		// Idles the looper until 1900 ms after creation, minus whatever time layout already used;
		// the service must not be started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(createdAt + 1900 - SystemClock.uptimeMillis()));
		assertFalse(started(HostWiring.startedServices(), UpdateHomePageInfoService.class));
		// 200 ms more makes 2100 ms, so the refresh is scheduled between 1.9 s and 2.1 s after
		// onCreate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		List<Intent> started = HostWiring.startedServices();
		assertTrue(started(started, UpdateHomePageInfoService.class));
		// The most recently started service intent carries the action extra that tells the service
		// to start refreshing.
		assertEquals("intent.action.HOME_UPDATE_START", started.get(started.size() - 1).getStringExtra("action"));

		Activity main = tab(R.id.home_tab_main);
		assertTrue(main instanceof SkyMainPageActivity);
		// The tab body's first child is the main page's decor view, so the page is embedded rather
		// than started as its own screen.
		assertSame(main.getWindow().getDecorView(), ((ViewGroup) view(R.id.tab_body)).getChildAt(0));
		final GridView grid = (GridView) main.findViewById(R.id.applist);
		// Polls up to 10 s until the site list has loaded more than one tile.
		assertTrue(HostWiring.runUntil(() -> grid.getCount() > 1, 10000));
		assertTrue(((WebSite) grid.getItemAtPosition(0)).url.contains(".example"));
		// The last tile is the one whose extend is SURPRISE.
		assertEquals("SURPRISE", ((WebSite) grid.getItemAtPosition(grid.getCount() - 1)).extend);
		assertEquals("首页", ((TextView) view(R.id.head_text)).getText().toString());

		// Notification id 0 must exist and carry FLAG_NO_CLEAR, so it cannot be swiped away.
		Notification ongoing = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertNotNull(ongoing);
		assertTrue((ongoing.flags & Notification.FLAG_NO_CLEAR) != 0);

		// The stand-in server offers a newer version: stored, tip dots shown, the version dialog offers it.
		assertTrue(HostWiring.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		// The stored update_version must exceed 1; the default when unset is 0.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getInt("update_version", 0) > 1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("发现新版本 V"));
		assertEquals(View.VISIBLE, view(R.id.head_tips_new).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sliding_tips_new).getVisibility());

		ViewGroup banner = (ViewGroup) view(R.id.bannercontainer);
		// The banner container holds exactly one child, which has zero height because the ad
		// failed to load.
		assertEquals(1, banner.getChildCount());
		assertEquals(0, banner.getChildAt(0).getHeight());
		// The failure is checked through the log line written under the tag "admsg:".
		assertTrue(ShadowLog.getLogsForTag("admsg:").stream().anyMatch(l -> l.msg.equals("Banner AD LoadFail")));
	}

	private static boolean started(List<Intent> intents, Class<?> cls) {
		// Started services are matched by the component's class name, not by intent action.
		return intents.stream().anyMatch(i -> i.getComponent().getClassName().equals(cls.getName()));
	}

	@Test
	public void tabsSwapBodyHeaderAndSearchIcon() throws Exception {
		// These are parallel arrays indexed by i; a null body marks the remote-control tab, which
		// has no page.
		int[] tabs = { R.id.home_tab_live, R.id.home_tab_local, R.id.home_tab_control, R.id.home_tab_main };
		String[] heads = { "直播", "本地", "遥控", "首页" };
		Class<?>[] bodies = { LiveMainActivity.class, LocalMedia.class, null, SkyMainPageActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			view(tabs[i]).performClick();
			ViewGroup body = (ViewGroup) view(R.id.tab_body);
			// The control tab hides the body, leaves it empty and shows the DLNA control layout
			// instead.
			if (bodies[i] == null) {
				assertEquals(View.GONE, body.getVisibility());
				assertEquals(0, body.getChildCount());
				assertEquals(View.VISIBLE, view(R.id.dlna_control_layout).getVisibility());
			} else {
				assertEquals(View.VISIBLE, body.getVisibility());
				assertEquals(View.GONE, view(R.id.dlna_control_layout).getVisibility());
				assertSame(bodies[i], tab(tabs[i]).getClass());
				assertSame(tab(tabs[i]).getWindow().getDecorView(), body.getChildAt(0));
			}
			assertEquals(heads[i], ((TextView) view(R.id.head_text)).getText().toString());
			// Only the main tab (i == 3) shows the search icon.
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, view(R.id.head_search).getVisibility());
			assertEquals(activity.getResources().getColor(R.color.title_blue), ((TextView) view(tabs[i])).getCurrentTextColor());
			// (i + 3) % 4 is the tab clicked just before, e.g. i = 0 gives 3, the main tab
			// selected at start; it must go back to black.
			assertEquals(Color.BLACK, ((TextView) view(tabs[(i + 3) % 4])).getCurrentTextColor());
		}
		// The current tab clicked again keeps its page as it is.
		View page = ((ViewGroup) view(R.id.tab_body)).getChildAt(0);
		((ViewGroup) view(R.id.tab_body)).addView(new View(activity));
		view(R.id.home_tab_main).performClick();
		assertEquals(2, ((ViewGroup) view(R.id.tab_body)).getChildCount());
		assertSame(page, ((ViewGroup) view(R.id.tab_body)).getChildAt(0));
	}

	@Test
	public void sideMenuTogglesClosesOnBackAndOpensItsScreens() throws Exception {
		// Reads the activity's sliding menu field directly to ask whether the menu is showing.
		SlidingMenu menu = activity.mSlidingMenu;
		// The header button toggles the menu: the first click opens it and the second closes it.
		view(R.id.head_slidememu).performClick();
		assertTrue(menu.isMenuShowing());
		view(R.id.head_slidememu).performClick();
		assertFalse(menu.isMenuShowing());

		view(R.id.head_slidememu).performClick();
		// With the menu open, back only closes the menu and does not finish the activity.
		activity.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertFalse(activity.isFinishing());
		view(R.id.head_slidememu).performClick();
		activity.sendBroadcast(new Intent("SKY_BACK"));
		// Broadcasts are delivered on the main looper, so it is idled before the menu state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isMenuShowing());
		assertFalse(activity.isFinishing());

		// Parallel arrays: each menu item starts the screen at the same index.
		int[] items = { R.id.TextView_dongle, R.id.TextView_collection, R.id.TextView_history, R.id.TextView_about };
		Class<?>[] screens = { DongleConfigActivity.class, CollectionActivity.class, MovieHistoryActivity.class, AboutActivity.class };
		for (int i = 0; i < items.length; i++) {
			view(items[i]).performClick();
			// getNextStartedActivity pops the started intents in order, so each click is matched
			// to exactly one start.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		view(R.id.TextView_version).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof VersionCheckerDialog && dialog.isShowing());
		// Opening the version dialog hides the header's new-version dot.
		assertEquals(View.GONE, view(R.id.head_tips_new).getVisibility());

		activity.sendBroadcast(new Intent("SKY_BACK"));
		shadowOf(Looper.getMainLooper()).idle();
		// This time the SKY_BACK broadcast finishes the activity instead of closing the menu.
		assertTrue(activity.isFinishing());
	}
}

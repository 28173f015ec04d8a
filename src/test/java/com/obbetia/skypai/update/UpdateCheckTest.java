package com.obbetia.skypai.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.obbetia.HostWiring;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update offered at start downloads with its own notification and installs; the side menu's check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Stays null in tests that never call start, so stop checks for null before stopping the app.
	 */
	private ActivityController<SkyPaiActivity> app;

	private SkyPaiActivity start() throws Exception {
		HostWiring.servers();
		// Deleting any earlier download first means the later check apk.length() > 0 proves this
		// run wrote the file.
		new File(UpdateManager.UPDATE_DOWNLOAD_DIR, UpdateManager.DOWNLOAD_FILE_NAME).delete();
		app = HostWiring.startApp();
		return app.get();
	}

	@After
	public void stop() throws Exception {
		// Clears the version override so it cannot carry into the next test.
		System.clearProperty("standin.update.versionCode");
		if (app != null)
			HostWiring.stopApp(app);
		HostWiring.stopServers();
		new File(UpdateManager.UPDATE_DOWNLOAD_DIR, UpdateManager.DOWNLOAD_FILE_NAME).delete(); // no download left to later tests
	}

	/**
	 * Polls for up to 10 s until the latest dialog has exactly this title, then returns it.
	 * Earlier dialogs with other titles are skipped.
	 */
	private static AlertDialog dialogTitled(String title) throws Exception {
		assertTrue(title, HostWiring.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionDownloadsBesideTheRemoteNotificationAndInstalls() throws Exception {
		SkyPaiActivity activity = start();
		AlertDialog found = dialogTitled("发现新版本 V1.1");
		assertEquals("更新说明:\n\n修复已知问题，提升推送速度\n", shadowOf(found).getMessage().toString());

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The positive button starts the download. The install activity starts only after the
		// download has finished, so the test waits for any started activity.
		found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(HostWiring.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(activity).getNextStartedActivity();
		File apk = new File(UpdateManager.UPDATE_DOWNLOAD_DIR, UpdateManager.DOWNLOAD_FILE_NAME);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
		assertFalse(VersionCheckerDialog.isDownloading());
		assertEquals(1, shadowOf(nm).size()); // the download's notification came and went beside the remote's
		// The notification that is left uses the app's notification_layout as its content view.
		assertEquals(R.layout.notification_layout, shadowOf(nm).getNotification(0).contentView.getLayoutId());

		// The side menu's version item now offers the downloaded APK.
		activity.findViewById(R.id.TextView_version).performClick();
		AlertDialog downloaded = dialogTitled("已下载新版本 V1.1");
		downloaded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the looper for 100 ms so the install start posted from the dialog has happened
		// before the intent is read.
		HostWiring.run(100);
		// The second offer must install the same file URI as the first install.
		assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void sideMenuCheckTellsTheServersAnswer() throws Exception {
		System.setProperty("standin.update.versionCode", "1");
		SkyPaiActivity activity = start();
		HostWiring.run(500);
		assertEquals(View.GONE, activity.findViewById(R.id.head_tips_new).getVisibility());
		activity.findViewById(R.id.TextView_version).performClick();
		assertEquals("当前已为最新版本", shadowOf(dialogTitled("提示")).getMessage().toString());

		// A newer version now, its answer reaching the screen only after 1.5 s.
		System.clearProperty("standin.update.versionCode");
		activity.findViewById(R.id.TextView_version).performClick();
		// The sleep uses real time, longer than the 1.5 s delay, before polling for the
		// new-version dialog.
		Thread.sleep(2000);
		dialogTitled("发现新版本 V1.1");
	}

	@Test
	public void callbacksAreHeardOnlyWhileRegistered() throws Exception {
		// A newer version already stored: the service tells its callbacks as soon as it is connected.
		PreferenceManager.getDefaultSharedPreferences(HostWiring.app()).edit()
				.putInt(UpdateManager.PREF_UPDATE_VERSION, 99).commit();
		shadowOf(HostWiring.app()).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
		HostWiring.service(UpdateService.class, new Intent("com.obbetia.skypai.update.BIND_SERVICE"));
		// A one-element array, so the lambda can increase the count.
		final int[] told = { 0 };
		UpdateCallback cb = info -> told[0]++;

		// Registering and then unregistering before the service is connected must never reach the
		// callback, so the count stays 0.
		UpdateManager early = new UpdateManager(HostWiring.app());
		early.RegisterUpdateCallback(cb);
		early.UnRegisterUpdateCallback(cb); // before the service connected
		HostWiring.run(100);
		assertEquals(0, told[0]);

		UpdateManager manager = new UpdateManager(HostWiring.app());
		manager.RegisterUpdateCallback(cb);
		HostWiring.run(100);
		// The callback is told once after the service is connected.
		assertEquals(1, told[0]);
		manager.UnRegisterUpdateCallback(cb);
		// After the unregister, registering again binds the service anew and is told again, which
		// brings the count to 2.
		manager.RegisterUpdateCallback(cb); // binds the service again and is told again
		HostWiring.run(100);
		assertEquals(2, told[0]);
		manager.UnRegisterUpdateCallback(cb);
	}
}

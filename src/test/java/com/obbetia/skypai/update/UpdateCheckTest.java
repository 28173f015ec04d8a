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

/** J24: the update offered at start downloads with its own notification and installs; the side menu's check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private ActivityController<SkyPaiActivity> app;

	private SkyPaiActivity start() throws Exception {
		HostWiring.servers();
		new File(UpdateManager.UPDATE_DOWNLOAD_DIR, UpdateManager.DOWNLOAD_FILE_NAME).delete();
		app = HostWiring.startApp();
		return app.get();
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("standin.update.versionCode");
		HostWiring.stopApp(app);
		HostWiring.stopServers();
	}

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
		assertEquals(R.layout.notification_layout, shadowOf(nm).getNotification(0).contentView.getLayoutId());

		// The side menu's version item now offers the downloaded APK.
		activity.findViewById(R.id.TextView_version).performClick();
		AlertDialog downloaded = dialogTitled("已下载新版本 V1.1");
		downloaded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostWiring.run(100);
		assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void sameVersionFromTheSideMenu() throws Exception {
		System.setProperty("standin.update.versionCode", "1");
		SkyPaiActivity activity = start();
		HostWiring.run(500);
		assertEquals(View.GONE, activity.findViewById(R.id.head_tips_new).getVisibility());
		activity.findViewById(R.id.TextView_version).performClick();
		assertEquals("当前已为最新版本", shadowOf(dialogTitled("提示")).getMessage().toString());
	}
}

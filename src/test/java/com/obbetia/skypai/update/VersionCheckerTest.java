package com.obbetia.skypai.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.skypai.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version checker screen against the stand-in's GetAppInfo, its download and the install intent. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

	/**
	 * Makes up to 100 rounds, each a 50 ms sleep followed by running the main looper's due tasks,
	 * about 5 s in all. It then asserts the condition once more, so a timeout fails with that
	 * assertion.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Before
	public void servers() throws Exception {
		HostWiring.servers();
	}

	@After
	public void stopServers() throws Exception {
		System.clearProperty("standin.update.versionCode");
		HostWiring.stopServers();
	}

	private static TextView open() throws Exception {
		final VersionChecker screen = Robolectric.buildActivity(VersionChecker.class).setup().get();
		final TextView desc = (TextView) screen.findViewById(R.id.version_desc);
		// The description first shows the version_check text; any other text means the server's
		// answer has arrived.
		waitFor(() -> !desc.getText().toString().equals(screen.getString(R.string.version_check)));
		return desc;
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		TextView desc = open();
		assertEquals("版本号: V1.1\r\n更新日志: 修复已知问题，提升推送速度", desc.getText().toString());
		View screen = desc.getRootView();
		View download = screen.findViewById(R.id.button_download);
		assertEquals(View.VISIBLE, download.getVisibility());

		File apk = new File(UpdateManager.UPDATE_DOWNLOAD_DIR, UpdateManager.DOWNLOAD_FILE_NAME);
		// Deleting the file first means a non-empty file afterwards was written by this download.
		apk.delete();
		download.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载完成", shadowOf(done).getTitle().toString());
		// The progress text must read 100% by the time the 下载完成 dialog is shown.
		assertEquals("100%", ((TextView) screen.findViewById(R.id.text_process)).getText().toString());
		assertTrue(apk.length() > 0);

		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper once, so the start of the install activity posted by the dialog
		// button has happened before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The install is started on the application context, not on the activity.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void sameVersionOrNoneOffered() throws Exception {
		System.setProperty("standin.update.versionCode", "1");
		assertEquals("已经是最新版本", open().getText().toString());
		System.setProperty("standin.update.versionCode", "0"); // no version offered: []
		assertEquals("已经是最新版本", open().getText().toString());
	}
}

/*
 * Checks the dongle configuration screen end to end. Renderers from the UPnP side fill one list,
 * and tapping a row picks that renderer. The scanned access points fill a second list with one row
 * per network name. Tapping an unsaved network opens a password dialog, and confirming it stores
 * the SSID and password through UtilClass. Tapping the same network again opens a dialog that
 * shows the saved password and forgets it. The NAMES_PROPERTY system property, set at the start,
 * decides the renderer names and is cleared after each test.
 */
package com.obbetia.dongle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.dlnacontrol.MainService;
import com.obbetia.dlnacontrol.SkyUpnpService;
import com.obbetia.skyclientcenter.util.UtilClass;
import com.obbetia.skypai.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.List;

import standin.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class DongleConfigActivityTest {

	/**
	 * Clears the renderer names so that later tests in the same JVM start from the default names.
	 */
	@After
	public void tearDown() {
		System.clearProperty(StandInTv.NAMES_PROPERTY);
	}

	/**
	 * Builds a fresh row through the adapter, with no view to reuse, and reads one of its
	 * TextViews. This gives what the adapter would show even when the ListView has not laid the
	 * row out.
	 */
	private static String row(ListView list, int position, int textId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	/**
	 * Clicks a row the way the ListView would, passing a freshly built row view and using the
	 * position as both position and id.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listsRenderersAndSavesThenForgetsAPassword() throws Exception {
		System.setProperty(StandInTv.NAMES_PROPERTY, "客厅电视,卧室电视");
		// There are three scan results: HomeNet seen twice, on a 2.4 GHz and a 5 GHz channel with
		// different BSSIDs, and an open Tianci-8F2A network. The list below must still show a
		// single HomeNet row.
		shadowOf((WifiManager) HostWiring.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:01", "[WPA2-PSK]", -40, 2412),
				ShadowScanResult.newInstance("Tianci-8F2A", "00:00:00:00:00:02", "", -30, 2412),
				ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:03", "[WPA2-PSK]", -70, 5180)));
		// Both services are wired before the activity is built, so its setup can reach them.
		HostWiring.service(SkyUpnpService.class);
		HostWiring.service(MainService.class);
		DongleConfigActivity activity = Robolectric.buildActivity(DongleConfigActivity.class).setup().get();

		// Renderers arrive on the UPnP worker thread and reach the list through the main thread.
		ListView dongles = (ListView) activity.findViewById(R.id.dongle_list);
		// Polls for at most 100 × 50 ms, about 5 s, and idles the main looper each round so posted
		// list updates are applied. It stops as soon as both renderers are listed.
		for (int i = 0; i < 100 && dongles.getAdapter().getCount() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, dongles.getAdapter().getCount());
		assertEquals("卧室电视", row(dongles, 1, R.id.dongle_name));
		click(dongles, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The status line shows the connected prefix followed by the renderer picked from row 1.
		assertEquals("已连接：卧室电视", ((TextView) activity.findViewById(R.id.donglelist_connect_stat)).getText().toString());

		// One row per network name; the dongle's own hotspot is left out.
		ListView aps = (ListView) activity.findViewById(R.id.wifi_list);
		assertEquals(1, aps.getAdapter().getCount());
		assertEquals("HomeNet", row(aps, 0, R.id.ap_name));

		click(aps, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.password_et)).setText("secret12");
		// Confirming stores the password, and idling the looper lets any posted work finish before
		// the stored list is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<UtilClass.Config> saved = UtilClass.getConfigList(activity.getContentResolver());
		assertEquals("HomeNet", saved.get(0).ssid);
		assertEquals("secret12", saved.get(0).pwd);

		// A saved network opens the forget dialog instead.
		click(aps, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已保存的密码：secret12", ((TextView) dialog.findViewById(R.id.password_tv)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With its only row deleted, getConfigList returns null rather than an empty list, and the
		// network is reported as having its password cleared.
		assertNull(UtilClass.getConfigList(activity.getContentResolver()));
		assertTrue(UtilClass.isClearWifiPassword(activity, "HomeNet"));
	}
}

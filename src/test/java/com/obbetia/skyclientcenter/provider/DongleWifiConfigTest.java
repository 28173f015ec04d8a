/*
 * Checks the dongle Wi-Fi password table through the content resolver. An empty table gives a null
 * list from UtilClass.getConfigList. An inserted SSID and password come back as one Config.
 * Deleting by SSID removes exactly that row and brings the list back to null.
 */
package com.obbetia.skyclientcenter.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import com.obbetia.skyclientcenter.util.UtilClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DongleWifiConfigTest {

	@Test
	public void savedPasswordsComeBackThroughGetConfigList() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		assertNull(UtilClass.getConfigList(cr));

		ContentValues v = new ContentValues();
		v.put(DataBaseHelper.DongleWifiConfig.SSID, "HomeNet");
		v.put(DataBaseHelper.DongleWifiConfig.PASSWORD, "secret12");
		cr.insert(DataBaseHelper.DongleWifiConfig.CONTENT_URI, v);

		List<UtilClass.Config> list = UtilClass.getConfigList(cr);
		assertEquals(1, list.size());
		assertEquals("HomeNet", list.get(0).ssid);
		assertEquals("secret12", list.get(0).pwd);

		// delete returns the number of rows removed, which is one for the single HomeNet entry.
		assertEquals(1, cr.delete(DataBaseHelper.DongleWifiConfig.CONTENT_URI,
				DataBaseHelper.DongleWifiConfig.SSID + " = ?", new String[] { "HomeNet" }));
		assertNull(UtilClass.getConfigList(cr));
	}
}

package com.obbetia.skypai.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.obbetia.HostWiring;
import com.obbetia.skypai.provider.DataBaseUtil.HomePageItemData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** J20: UpdateHomePageInfoService refreshes the HomePageItemData rows from SOAP ListTops, then ends its process. */
@RunWith(RobolectricTestRunner.class)
public class HomeCacheServiceTest {

	@BeforeClass
	public static void server() throws Exception {
		HostWiring.urlContentAsStream();
		HostWiring.servers();
	}

	@AfterClass
	public static void stop() throws Exception {
		HostWiring.stopServers();
	}

	@Test
	public void topsOfTheFourKeysFillTheRowsAtTheirPositions() throws Exception {
		// The cache rows the service rewrites (it inserts none): first and last top of key "1", first of "4", one past "3".
		for (int position : new int[] { 0, 8, 300, 203 }) {
			ContentValues v = new ContentValues();
			v.put("position", position);
			HostWiring.app().getContentResolver().insert(HomePageItemData.CONTENT_URI, v);
		}
		Intent start = new Intent(HostWiring.app(), UpdateHomePageInfoService.class).putExtra("action",
				"intent.action.HOME_UPDATE_START");
		UpdateHomePageInfoService service = Robolectric.buildService(UpdateHomePageInfoService.class, start).create()
				.startCommand(0, 1).get();
		assertTrue("four top lists", HostWiring.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 20000));
		assertTrue(shadowOf(service).isStoppedBySelf());

		StringBuilder rows = new StringBuilder();
		try (Cursor c = HostWiring.app().getContentResolver().query(HomePageItemData.CONTENT_URI,
				new String[] { "position", "itemkey", "mediaId", "media", "icon" }, null, null, "position")) {
			while (c.moveToNext()) {
				rows.append(c.getInt(0)).append(':').append(c.getString(1)).append(':').append(c.getString(2)).append(' ');
				if (c.getString(2) != null) {
					assertEquals(c.getString(2), JSON.parseObject(c.getString(3)).getString("ID"));
					assertTrue(c.getBlob(4).length > 0);
				} else
					assertNull(c.getBlob(4));
			}
		}
		assertEquals("0:1:1001 8:1:1003 203:null:null 300:4:1020 ", rows.toString());
	}
}

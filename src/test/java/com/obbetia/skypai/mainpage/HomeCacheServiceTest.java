/*
 * Starts UpdateHomePageInfoService with the start action over a table that holds one stale row.
 * The test waits for the service to stop itself and kill its process, then reads every
 * HomePageItemData row in position order. Each row must hold parsed media whose ID equals mediaId
 * and a non-empty icon blob. The ids and positions must match the four top lists.
 */
package com.obbetia.skypai.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.obbetia.HostWiring;
import com.obbetia.ServedTest;
import com.obbetia.skypai.provider.DataBaseUtil.HomePageItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** UpdateHomePageInfoService refreshes the HomePageItemData rows from SOAP ListTops, then ends its process. */
@RunWith(RobolectricTestRunner.class)
public class HomeCacheServiceTest extends ServedTest {
	@Test
	public void topsOfTheFourKeysFillTheRowsAtTheirPositions() throws Exception {
		// A fresh install's table, but for one stale row that the refresh rewrites in place.
		ContentValues stale = new ContentValues();
		// Position 8 is where the first list's ninth item lands, so the refresh must rewrite this
		// row.
		stale.put("position", 8);
		stale.put("mediaId", "999");
		HostWiring.app().getContentResolver().insert(HomePageItemData.CONTENT_URI, stale);
		Intent start = new Intent(HostWiring.app(), UpdateHomePageInfoService.class).putExtra("action",
				"intent.action.HOME_UPDATE_START");
		UpdateHomePageInfoService service = Robolectric.buildService(UpdateHomePageInfoService.class, start).create()
				.startCommand(0, 1).get();
		// Killing its own process is the service's last step, so it marks that all four lists are
		// done; waits up to 20 s.
		assertTrue("four top lists", HostWiring.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 20000));
		assertTrue(shadowOf(service).isStoppedBySelf());

		StringBuilder rows = new StringBuilder();
		try (Cursor c = HostWiring.app().getContentResolver().query(HomePageItemData.CONTENT_URI,
				new String[] { "position", "itemkey", "mediaId", "media", "icon" }, null, null, "position")) {
			while (c.moveToNext()) {
				rows.append(c.getInt(0)).append(':').append(c.getString(1)).append(':').append(c.getString(2)).append(' ');
				// The media column holds JSON whose ID must equal the row's mediaId.
				assertEquals(c.getString(2), JSON.parseObject(c.getString(3)).getString("ID"));
				assertTrue(c.getBlob(4).length > 0);
			}
		}
		// Key k starts at position (k - 1) * 100, e.g. key 3 fills 200 to 202; position 8 now
		// holds 1003, not the stale 999, and appears once.
		assertEquals("0:1:1001 1:1:1002 2:1:1004 3:1:1005 4:1:1009 5:1:1027 6:1:1028 7:1:1030 8:1:1003 "
				+ "100:2:1011 101:2:1012 102:2:1013 103:2:1014 104:2:1015 105:2:1016 106:2:1029 "
				+ "200:3:1017 201:3:1018 202:3:1019 300:4:1020 301:4:1021 302:4:1022 303:4:1023 ", rows.toString());
	}
}

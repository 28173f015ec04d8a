/*
 * Writes collection rows through the content resolver the way the detail screen does, then drives
 * CollectionActivity over them. The test opens a row's detail, marks rows and deletes them, then
 * empties the list. The second test links a local row to an online collection entry and deletes
 * that entry online through a page that carries only its URL. stored() reads the table back so the
 * deletes can be checked against the provider rather than the list alone.
 */
package com.obbetia.skypai.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.ServedTest;
import com.obbetia.skyclientcenter.util.WebCollectUtil;
import com.obbetia.skypai.R;
import com.obbetia.skypai.provider.DataBaseUtil.CollectionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Collection list: rows collected on the detail screen, open, delete marked rows, empty all. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends ServedTest {
	/** A row as the detail screen's collect toggle writes it. */
	private static void collect(String id, String title, String actor, String score) {
		// The keys are CollectionData column names; each call adds one row.
		ContentValues v = new ContentValues();
		v.put("Id", id);
		v.put("title", title);
		// The thumbnail URL is derived from the id, so every row has a distinct image address.
		v.put("thumb", "http://img.media.example/img/m" + id + ".png");
		v.put("actor", actor);
		v.put("score", score);
		HostWiring.app().getContentResolver().insert(CollectionData.CONTENT_URI, v);
	}

	private static String stored() {
		StringBuilder ids = new StringBuilder();
		try (Cursor c = HostWiring.app().getContentResolver().query(CollectionData.CONTENT_URI, new String[] { "Id" },
				null, null, "Id")) {
			while (c.moveToNext())
				ids.append(c.getString(0)).append(' ');
		}
		// An empty table gives the empty string, which the test checks after emptying.
		return ids.toString().trim();
	}

	@Test
	public void rowsOpenTheirDetailMarkedRowsAreDeletedAndEmptyClearsAll() throws Exception {
		collect("1001", "夏日长风", "林一凡、陈雨桐", "8.1");
		// An empty actor is shown as "暂无"; the next row leaves the score empty instead.
		collect("1002", "星河彼岸", "", "7.6");
		collect("1003", "归途", "王子墨、郑浩然", "");
		CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.result_list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 is the second inserted row; the score is shown with a "分" suffix.
		assertEquals("星河彼岸 " + screen.getString(R.string.actor) + "暂无 " + screen.getString(R.string.score) + "7.6分",
				((TextView) row.findViewById(R.id.media_name)).getText() + " " + ((TextView) row.findViewById(R.id.actor)).getText()
						+ " " + ((TextView) row.findViewById(R.id.score)).getText());
		list.performItemClick(row, 1, 1);
		// Clicking a row starts the detail screen with the row's Id in the extra "ID".
		assertEquals("1002", shadowOf(screen).getNextStartedActivity().getStringExtra("ID"));

		// Edit mode: taps mark rows (a second tap unmarks), "cancel" deletes the marked ones.
		screen.findViewById(R.id.delete).performClick();
		// Entering edit mode shows the empty-all button.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		list.getAdapter().getView(0, null, list).performClick();
		View second = list.getAdapter().getView(1, null, list);
		second.performClick();
		// A second tap on the same row unmarks it, so only rows 0 and 2 (1001 and 1003) stay
		// marked.
		second.performClick();
		list.getAdapter().getView(2, null, list).performClick();
		screen.findViewById(R.id.cancel).performClick();
		assertEquals("1002", stored());
		// The adapter reloads after the delete and holds only the one remaining row.
		assertEquals(1, list.getAdapter().getCount());

		screen.findViewById(R.id.delete).performClick();
		screen.findViewById(R.id.empty).performClick();
		// Polls up to 20 s until the list is empty, then checks that the provider agrees.
		assertTrue("empty list", HostWiring.runUntil(() -> list.getAdapter().getCount() == 0, 20000));
		assertEquals("", stored());
	}

	@Test
	public void onlineDeleteOfAPageWithoutHidTakesTheHidOfItsLocalRow() throws Exception {
		String url = "http://lekan.video.example/play/1001/1.html";
		ContentValues v = new ContentValues();
		v.put("Id", "1001");
		v.put("webUrl", url);
		v.put("title", "夏日长风");
		// The local row carries the same webUrl as the online entry, which is what ties the two
		// together.
		HostWiring.app().getContentResolver().insert(CollectionData.CONTENT_URI, v);
		Web web = new Web();
		web.setName("夏日长风");
		web.setUrl(url);
		WebCollectUtil.addOnlineCollectChannel(HostWiring.app(), "u1", web);
		// Polls until the online add has stored a hid on the local collect entry.
		assertTrue("hid stored", HostWiring.runUntil(() -> WebCollectUtil.getCollectWeb(HostWiring.app()).get(0).getHid() != null, 10000));

		Web page = new Web();
		// This page carries only the URL and no hid, so the delete must find the hid from the
		// local row with that URL.
		page.setUrl(url);
		WebCollectUtil.deleteOnlineCollectData(HostWiring.app(), "u1", page);
		// The user's online list reads back as null once the entry is removed.
		assertTrue("online entry deleted", HostWiring.runUntil(() -> WebCollectUtil.getOnlineCollectList("u1", 0, 10) == null, 10000));
	}
}

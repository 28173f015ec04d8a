/*
 * Fills the history provider directly and then opens MovieHistoryActivity. It checks that each row
 * comes under its date header, with today's header first, and that a row reopens its page in an
 * intent carrying url and rsName. It also checks that the delete button asks through a dialog, and
 * that confirming empties both the list and the provider.
 */
package com.obbetia.skypai.moviehistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skypai.R;
import com.obbetia.skypai.provider.DataBaseUtil.HistoryData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Watch history: rows under date headers, newest first; a row reopens its page; delete all after SkyDialog. */
@RunWith(RobolectricTestRunner.class)
public class WatchHistoryTest {

	/** A row as SkyPaiActivity.setHistory writes it after a push. */
	private static void watched(String id, String title, String url, String date) {
		// Only Id, title, webUrl, source and date vary between calls. currentTime 0, IndexVaule 0
		// and count 1 are the same for every row.
		ContentValues v = new ContentValues();
		v.put("Id", id);
		v.put("title", title);
		v.put("webUrl", url);
		v.put("source", "乐看视频");
		v.put("date", date);
		v.put("currentTime", 0);
		v.put("IndexVaule", 0);
		v.put("count", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(HistoryData.CONTENT_URI, v);
	}

	/**
	 * Even positions are read as date headers and odd ones as media rows. This holds only while
	 * each date has exactly one row, as in this test.
	 */
	private static String label(ListView list, int i) {
		TextView t = list.getAdapter().getView(i, null, list).findViewById(i % 2 == 0 ? R.id.date : R.id.media_name);
		return t.getText().toString();
	}

	@Test
	public void rowsByDateOpenTheirPageAndDeleteAllAfterConfirm() {
		watched("1003", "归途", "http://lekan.video.example/play/1003/1.html", "2024-03-05");
		watched("1011", "风起长安", "http://lekan.video.example/play/1011/2.html",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		MovieHistoryActivity screen = Robolectric.buildActivity(MovieHistoryActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.result_list);
		// Two rows under two dates make four list items, the newer date first.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("今天 风起长安 03月05日 归途", label(list, 0) + " " + label(list, 1) + " " + label(list, 2) + " " + label(list, 3));

		// Position 1 is the row under today's header, so the page it opens is the 1011 episode.
		list.performItemClick(null, 1, 1);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals("http://lekan.video.example/play/1011/2.html 乐看视频", page.getStringExtra("url") + " " + page.getStringExtra("rsName"));

		screen.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.movie_history_empty_prompt),
				((TextView) confirm.getWindow().findViewById(R.id.message)).getText().toString());
		// Only the positive button of the dialog clears the history; the adapter and the provider
		// are both checked afterwards.
		confirm.getWindow().findViewById(R.id.positive).performClick();
		assertEquals(0, list.getAdapter().getCount());
		try (Cursor c = screen.getContentResolver().query(HistoryData.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}
}

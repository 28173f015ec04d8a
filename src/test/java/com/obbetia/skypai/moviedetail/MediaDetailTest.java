/*
 * Opens ResourcesDetailActivity for a media id against the served data and checks its header. It
 * then toggles collect through the collection provider and checks the play intent, the episodes
 * tab's pages and episodes, and the recommendations tab's rows. open waits until the title is
 * filled, so every check starts from a loaded header. started consumes the next started intent
 * each time it is called, so consecutive calls check consecutive starts. A media without relations
 * must show the none prompt on the recommendations tab.
 */
package com.obbetia.skypai.moviedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.ServedTest;
import com.obbetia.skyclientcenter.homepage.MDSries;
import com.obbetia.skypai.R;
import com.obbetia.skypai.mainpage.WebActivity;
import com.obbetia.skypai.provider.DataBaseUtil.CollectionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Media detail: header, collect toggle, play, and the detail / episodes / recommendations tabs. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailTest extends ServedTest {
	/**
	 * Passes the media id in the ID extra and waits up to 20 s for a non-empty title before
	 * returning.
	 */
	private static ResourcesDetailActivity open(String id) throws Exception {
		Intent intent = new Intent(HostWiring.app(), ResourcesDetailActivity.class).putExtra("ID", id);
		ResourcesDetailActivity detail = Robolectric.buildActivity(ResourcesDetailActivity.class, intent).setup().get();
		assertTrue("detail", HostWiring.runUntil(() -> ((TextView) detail.findViewById(R.id.title)).getText().length() > 0, 20000));
		return detail;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the collection rows whose Id matches; the tests expect 1 after collecting and 0 after
	 * uncollecting.
	 */
	private static int collected(String id) {
		try (Cursor c = HostWiring.app().getContentResolver().query(CollectionData.CONTENT_URI, null, "Id=?",
				new String[] { id }, null)) {
			return c.getCount();
		}
	}

	/**
	 * Pops the next started intent and returns its short class name, such as
	 * ".mainpage.WebActivity", followed by one string extra.
	 */
	private static String started(ResourcesDetailActivity a, String extra) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getShortClassName() + " " + i.getStringExtra(extra);
	}

	@Test
	public void detailTabsEpisodesRecommendationsCollectAndPlay() throws Exception {
		ResourcesDetailActivity detail = open("1011");
		assertEquals("风起长安", text(detail.getWindow().getDecorView(), R.id.title));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.type).endsWith("电视剧"));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.director).endsWith("刘清扬"));

		// The same button toggles: the first click adds the row and the second removes it.
		detail.findViewById(R.id.collection).performClick();
		assertEquals(1, collected("1011"));
		detail.findViewById(R.id.collection).performClick();
		assertEquals(0, collected("1011"));

		detail.findViewById(R.id.play).performClick();
		assertEquals(".mainpage.WebActivity http://lekan.video.example/play/1011/1.html", started(detail, "url"));

		// Episodes: 40 in pages "1-25", "26-40"; the second page's first episode is the 26th.
		((RadioButton) detail.findViewById(R.id.radio2)).setChecked(true);
		// The tab's views can be missing until the tab is shown, so both the grid and its adapter
		// are null-checked while polling.
		assertTrue("episode pages", HostWiring.runUntil(() -> {
			GridView pages = detail.findViewById(R.id.total_grid);
			return pages != null && pages.getAdapter() != null;
		}, 20000));
		GridView pages = detail.findViewById(R.id.total_grid), episodes = detail.findViewById(R.id.series_grid);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals("26-40", text(pages.getAdapter().getView(1, null, pages), R.id.textView));
		// Page 1 holds episodes 26 to 40, which is 15 items. Its first item plays episode 26, and
		// MDSries records the id with index 25, one less than the episode number.
		pages.performItemClick(null, 1, 1);
		assertEquals(15, episodes.getAdapter().getCount());
		episodes.performItemClick(null, 0, 0);
		assertEquals(".mainpage.WebActivity http://lekan.video.example/play/1011/26.html", started(detail, "url"));
		assertEquals("1011 25", MDSries.mID + " " + MDSries.mIndex);

		// Recommendations: rows with actor and score, a per-row collect toggle, a row opens its detail.
		((RadioButton) detail.findViewById(R.id.radio3)).setChecked(true);
		assertTrue("recommendations", HostWiring.runUntil(() -> {
			ListView list = detail.findViewById(R.id.gridview);
			return list != null && list.getAdapter() != null;
		}, 20000));
		ListView list = detail.findViewById(R.id.gridview);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("迷雾追凶 主演：赵思远、林一凡 评分：8.2",
				text(row, R.id.title) + " " + text(row, R.id.actor) + " " + text(row, R.id.score));
		// The row's own collect area collects that row's media, 1014, without opening it.
		row.findViewById(R.id.collection_layout).performClick();
		assertEquals(1, collected("1014"));
		list.performItemClick(row, 0, 0);
		assertEquals(".moviedetail.ResourcesDetailActivity 1014", started(detail, "ID"));
	}

	@Test
	public void aMediaWithoutRelationsShowsTheNonePrompt() throws Exception {
		// This media has no relations, so the recommendations tab must show the none prompt, not
		// the network one.
		ResourcesDetailActivity detail = open("1030");
		((RadioButton) detail.findViewById(R.id.radio3)).setChecked(true);
		assertTrue("none prompt", HostWiring.runUntil(() -> {
			TextView empty = detail.findViewById(R.id.empty_view);
			return empty != null && empty.getText().toString().equals(detail.getString(R.string.loadding_none_prompt));
		}, 20000));
	}
}

/*
 * Drives SearchActivity against the served search data. The checks cover the hot words, the
 * suggestions shown while typing, the first results page and the page fetched when the list
 * scrolls to its end, and the detail intent of a result. The search history, kept in preferences,
 * must hold each searched text once and appear on the next visit until it is cleared. The back key
 * must be consumed and other keys left alone.
 */
package com.obbetia.skypai.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.ServedTest;
import com.obbetia.skypai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search: hot words, suggestions while typing, results and paging, history kept and cleared. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServedTest {
	/**
	 * The whole history is one preference string under search_movie in SkyPaiSearchHistory, or
	 * empty when there is none.
	 */
	private static String history() {
		return HostWiring.app().getSharedPreferences("SkyPaiSearchHistory", 0).getString("search_movie", "");
	}

	@Test
	public void hotWordsSuggestionsResultsPagingAndHistory() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// line1_1 holds the first hot word and line4_2 the eighth.
		TextView hot1 = search.findViewById(R.id.line1_1), hot8 = search.findViewById(R.id.line4_2);
		assertTrue("hot words", HostWiring.runUntil(() -> hot1.getText().toString().equals("风起长安"), 20000));
		assertEquals("青春旋律", hot8.getText().toString());

		// Typing asks for suggestions (10 of the 12 matches); the search lists 10, an idle scroll at the end 20.
		EditText box = search.findViewById(R.id.search_content);
		// Setting the text directly has the same effect as typing, and is enough to ask for
		// suggestions.
		box.setText("晓");
		ListView suggestions = search.findViewById(R.id.search_list), results = search.findViewById(R.id.result_list);
		assertTrue("suggestions", HostWiring.runUntil(() -> suggestions.getAdapter().getCount() == 10, 20000));
		search.findViewById(R.id.search_image).performClick();
		assertTrue("results", HostWiring.runUntil(() -> results.getAdapter().getCount() == 10, 20000));
		AbsListView.OnScrollListener scroll = shadowOf(results).getOnScrollListener();
		// onScroll reports items 0 to 9 visible out of 10, so the last item is on screen. The idle
		// state that follows asks for the next page, which adds the 2 remaining matches to make
		// 12.
		scroll.onScroll(results, 0, 10, 10);
		scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue("second page", HostWiring.runUntil(() -> results.getAdapter().getCount() == 12, 20000));
		TextView actor = results.getAdapter().getView(0, null, results).findViewById(R.id.actor);
		assertEquals(true, actor.getText().toString().contains("孙晓晴"));

		results.performItemClick(null, 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		// The detail intent carries the media id, the source "Search" and the searched text.
		assertEquals("1002 Search 晓", detail.getStringExtra("ID") + " " + detail.getStringExtra("FROM") + " "
				+ detail.getStringExtra("HOTKEY"));

		// A hot word searches too; both texts are kept, once each, and shown on the next visit until cleared.
		hot1.performClick();
		assertTrue("hot word results", HostWiring.runUntil(() -> results.getAdapter().getCount() == 1, 20000));
		// Both entries are stored in the order they were searched, with no duplicates.
		assertEquals("晓;,风起长安", history());
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView kept = again.findViewById(R.id.history_list);
		// A new activity reads the stored history, so the list shows the two entries without any
		// new search.
		assertEquals(2, kept.getAdapter().getCount());
		again.findViewById(R.id.clear_history_title).performClick();
		// Clearing empties the visible list and the stored preference together.
		assertEquals(0, kept.getAdapter().getCount());
		assertEquals("", history());
	}

	@Test
	public void keysOtherThanBackAreLeftToTheSystem() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// onKeyDown returns false for the volume key, leaving it to the system, and true for back,
		// which the screen handles itself.
		assertFalse(search.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}

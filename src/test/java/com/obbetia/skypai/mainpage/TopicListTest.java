/*
 * Opens SpecialListActivity for a category id and checks the screen against the media the host
 * serves. One test checks that the category's rows load, that a row starts the detail screen with
 * that row's media id, and that the search icon starts search. The other test checks that a
 * category with no rows shows the network prompt once five seconds of looper time have passed.
 * Each test builds its own activity through open.
 */
package com.obbetia.skypai.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.ServedTest;
import com.obbetia.skypai.R;
import com.obbetia.skypai.moviedetail.ResourcesDetailActivity;
import com.obbetia.skypai.search.SearchActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Topic list: the media of a poster's category from the media-api host, row to detail, search icon. */
@RunWith(RobolectricTestRunner.class)
public class TopicListTest extends ServedTest {
	/**
	 * Puts the category id in the SPECIAL_ID extra and runs setup, which takes the activity
	 * through create, start and resume, so loading has already begun when it returns.
	 */
	private static SpecialListActivity open(String id) {
		Intent intent = new Intent(HostWiring.app(), SpecialListActivity.class).putExtra("SPECIAL_ID", id);
		return Robolectric.buildActivity(SpecialListActivity.class, intent).setup().get();
	}

	@Test
	public void rowsOfTheCategoryOpenTheirDetail() throws Exception {
		SpecialListActivity topic = open("105");
		ListView list = topic.findViewById(R.id.result_list);
		// Rows arrive asynchronously, so this only waits, for up to 20 s, until any row exists;
		// the exact count is asserted after.
		assertTrue("topic rows", HostWiring.runUntil(() -> list.getAdapter().getCount() > 0, 20000));
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("江湖夜雨", ((TextView) row.findViewById(R.id.media_name)).getText().toString());
		assertEquals("主演：赵思远、林一凡", ((TextView) row.findViewById(R.id.actor)).getText().toString());
		assertEquals("评分：8.4", ((TextView) row.findViewById(R.id.score)).getText().toString());

		// The detail intent must carry the row's media id "1004", not the clicked position 0.
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(topic).getNextStartedActivity();
		assertEquals(ResourcesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1004", detail.getStringExtra("ID"));
		topic.findViewById(R.id.search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyTopicShowsTheNetworkPromptAfterFiveSeconds() throws Exception {
		SpecialListActivity topic = open("10005");
		TextView empty = topic.findViewById(R.id.empty_view);
		// Advances the main looper clock by five seconds, so posts delayed by up to that long run
		// before the prompt text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(topic.getString(R.string.loadding_neteorror_prompt), empty.getText().toString());
	}
}

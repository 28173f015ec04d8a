/*
 * Builds the episode grid popup over a plain activity, with twelve numbered episodes, the first as
 * current, and a panel height of 300. It checks that the height reaches the grid panel and that
 * each cell shows its 1-based number. It also checks that the selected cell gets color_E while the
 * others keep color_B, and that dismissing hides the popup once the slide-out has run.
 */
package com.obbetia.skyclientcenter.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.TextView;

import com.obbetia.api.resource.Media;
import com.obbetia.skypai.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The episode grid popup numbers one cell per entry, highlights the selected one and slides out on dismiss. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListViewTest {

	@Test
	public void gridOfNumberedEpisodes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Media> episodes = new ArrayList<Media>();
		for (int i = 1; i <= 12; i++) {
			Media m = new Media();
			m.Title = "第" + i + "集";
			m.Url = "http://media.video.example/media/1001_" + i + ".wav";
			episodes.add(m);
		}
		DeviceListView popup = new DeviceListView(activity, episodes.get(0), episodes, 300, null, null);
		// The main looper is idled so that showing the popup completes before isShowing is
		// checked.
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isShowing());
		assertEquals(300, popup.getContentView().findViewById(R.id.grid_pan).getLayoutParams().height);

		GridView grid = (GridView) popup.getContentView().findViewById(R.id.vedio_grid);
		assertEquals(12, grid.getAdapter().getCount());
		// Selecting position 2 marks the third cell, whose label is 3 because cells count from 1.
		popup.mGridviewAdapter.setSelectItem(2);
		TextView third = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.textView);
		TextView fourth = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.textView);
		assertEquals("3", third.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.color_E), third.getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.color_B), fourth.getCurrentTextColor());
		// A click on the fourth cell must run without throwing.
		grid.performItemClick(fourth, 3, 3);

		popup.dismiss();
		// Dismissing slides the popup out, so a second of looper time runs before the popup counts
		// as hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(popup.isShowing());
	}
}

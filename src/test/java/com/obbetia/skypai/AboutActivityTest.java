/*
 * Opens the About screen and checks that its version label reads the prefix followed by 1.0, and
 * that the return button in its header finishes the activity.
 */
package com.obbetia.skypai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void showsInstalledVersionAndReturns() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.TextView_V)).getText().toString());
		about.findViewById(R.id.about_head_return).performClick();
		assertTrue(about.isFinishing());
	}
}

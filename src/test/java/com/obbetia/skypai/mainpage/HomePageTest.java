package com.obbetia.skypai.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.obbetia.HostWiring;
import com.obbetia.ServedTest;
import com.obbetia.skyclientcenter.util.LocalFilePhotoLoader;
import com.obbetia.skypai.R;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.imageio.ImageIO;

/** J13 home page against the content stand-in: site grid, surprise tile, poster carousel (last-record tile: WebBrowserTest). */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends ServedTest {
	private static List<String> tiles(GridView grid) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = grid.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			names.add(((WebSite) a.getItem(i)).name);
		return names;
	}

	@Test
	public void gridFiltersSitesAddsTilesAndPostersOpenTheirTopic() throws Exception {
		SkyMainPageActivity home = Robolectric.buildActivity(SkyMainPageActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.applist);
		assertTrue("site grid", HostWiring.runUntil(() -> grid.getAdapter().getCount() > 0, 20000));
		// Rows with an extend and the two TV rows are dropped; no page visited yet, so no last-record tile.
		assertEquals("[乐看视频, 星影网, 天天剧场, 直播频道, 点击有惊喜]", tiles(grid).toString());

		// The surprise tile asks the ad stand-in for an interstitial: no ad, nothing opens.
		grid.performItemClick(null, 4, 4);
		HostWiring.run(100);
		assertNull(shadowOf(home).getNextStartedActivity());

		ViewPager pager = home.findViewById(R.id.adv_pager);
		assertTrue("10 posters", HostWiring.runUntil(() -> pager.getAdapter() != null, 20000));
		ViewGroup dots = (ViewGroup) ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildAt(0);
		assertEquals(10, dots.getChildCount());
		pager.findViewById(R.id.image_id).performClick();
		Intent topic = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecialListActivity.class.getName(), topic.getComponent().getClassName());
		Integer.parseInt(topic.getStringExtra("SPECIAL_ID"));
	}

	@Test
	public void imageWiderThan480IsLoadedScaledDown() throws Exception {
		File png = new File(HostWiring.app().getCacheDir(), "wide.png");
		ImageIO.write(new BufferedImage(960, 120, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = png.toURI().toString();
		LocalFilePhotoLoader loader = new LocalFilePhotoLoader(HostWiring.app(), R.drawable.home_pic);
		loader.loadPhoto(new ImageView(HostWiring.app()), url, false);
		assertTrue("loaded", HostWiring.runUntil(() -> loader.getBitmap(url) != null, 10000));
		assertEquals(480, loader.getBitmap(url).getWidth());
	}
}

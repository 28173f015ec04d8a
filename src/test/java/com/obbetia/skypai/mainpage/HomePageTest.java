/*
 * Builds SkyMainPageActivity against the content and ad servers and checks the site grid, the
 * surprise tile and the poster carousel. A second test restarts the servers on an edited
 * catalogue, which yields nine posters, and checks that the closed page left no receiver for
 * LAST_RECORD. The image test checks that LocalFilePhotoLoader scales down a 960-pixel-wide file.
 * serveData() also clears ContentServer's cached data so that a restart reads the chosen file; the
 * finally block restores the default data, so later tests see ten posters again.
 */
package com.obbetia.skypai.mainpage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.obbetia.skyclientcenter.util.StringUtils;
import com.obbetia.skypai.R;
import com.obbetia.standin.server.ContentServer;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import javax.imageio.ImageIO;

/** Home page against the content stand-in: site grid, surprise tile, poster carousel (last-record tile: WebBrowserTest). */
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
		// After 100 ms with no ad to show, no activity was started.
		assertNull(shadowOf(home).getNextStartedActivity());

		ViewPager pager = home.findViewById(R.id.adv_pager);
		assertTrue("10 posters", HostWiring.runUntil(() -> pager.getAdapter() != null, 20000));
		// The page-indicator dots sit in the first child of viewGroup, one per poster.
		ViewGroup dots = (ViewGroup) ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildAt(0);
		assertEquals(10, dots.getChildCount());
		pager.findViewById(R.id.image_id).performClick();
		Intent topic = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecialListActivity.class.getName(), topic.getComponent().getClassName());
		// parseInt throws unless SPECIAL_ID is an integer, which fails the test.
		Integer.parseInt(topic.getStringExtra("SPECIAL_ID"));
	}

	@Test
	public void imageWiderThan480IsLoadedScaledDown() throws Exception {
		File png = new File(HostWiring.app().getCacheDir(), "wide.png");
		// 960 by 120 is twice the 480-pixel limit in width.
		ImageIO.write(new BufferedImage(960, 120, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = png.toURI().toString();
		LocalFilePhotoLoader loader = new LocalFilePhotoLoader(HostWiring.app(), R.drawable.home_pic);
		loader.loadPhoto(new ImageView(HostWiring.app()), url, false);
		assertTrue("loaded", HostWiring.runUntil(() -> loader.getBitmap(url) != null, 10000));
		// 960 is loaded as 480 pixels wide.
		assertEquals(480, loader.getBitmap(url).getWidth());
	}

	/** Restarts the stand-ins on the given data file (null: their own). */
	private static void serveData(String file) throws Exception {
		HostWiring.stopServers();
		// Clearing the property returns the servers to their own data.
		if (file == null)
			System.clearProperty("standin.data");
		else
			System.setProperty("standin.data", file);
		Field cat = ContentServer.class.getDeclaredField("cat"); // the data read at the first start
		cat.setAccessible(true);
		// The catalogue is cached in a static field after the first start; nulling it makes the
		// next start read the file again.
		cat.set(null, null);
		HostWiring.servers();
	}

	@Test
	public void ninePostersMakeTheCarouselAndTheClosedPageHearsNoBroadcast() throws Exception {
		File data = File.createTempFile("catalogue", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/com/obbetia/standin/server/catalogue.json")),
				UTF_8).replace(",\n{\"id\":\"110\",\"parent\":\"10011\"", ",\n{\"id\":\"110\"").getBytes(UTF_8));
		serveData(data.getPath());
		try {
			ActivityController<SkyMainPageActivity> page = Robolectric.buildActivity(SkyMainPageActivity.class).setup();
			ViewPager pager = page.get().findViewById(R.id.adv_pager);
			assertTrue("9 posters", HostWiring.runUntil(() -> pager.getAdapter() != null, 20000));
			assertEquals(9, ((ViewGroup) ((ViewGroup) page.get().findViewById(R.id.viewGroup)).getChildAt(0)).getChildCount());
			// The page is closed before the receivers are checked, so none registered for
			// LAST_RECORD may remain.
			page.pause().stop().destroy();
			for (ShadowApplication.Wrapper receiver : shadowOf(HostWiring.app()).getRegisteredReceivers())
				assertFalse(receiver.intentFilter.hasAction(StringUtils.LAST_RECORD));
		} finally {
			// Always restores the default data so later tests see the standard catalogue.
			serveData(null);
		}
	}
}

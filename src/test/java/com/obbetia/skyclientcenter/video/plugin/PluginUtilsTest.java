/*
 * Copies the bundled sniffer plugin into storage, reads its VersionCode and loads it through
 * UrlSnifferPluginControl. It then asks the plugin for the video of a page while the servers from
 * HostWiring are running. A second test checks that this package's VideoURLResult compares by
 * value.
 */
package com.obbetia.skyclientcenter.video.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obbetia.HostWiring;
import com.obbetia.webservice.sniffer.plugin.VideoURLResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled sniffer plugin copied to the plugin dir, its VersionCode read, loaded, and a page's video found. */
@RunWith(RobolectricTestRunner.class)
public class PluginUtilsTest {

	@BeforeClass
	public static void server() throws Exception {
		HostWiring.servers();
	}

	@AfterClass
	public static void stop() throws Exception {
		HostWiring.stopServers();
	}

	@Test
	public void bundledPluginFindsTheVideoOfAPage() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(PluginUtils.copyToStorage(ctx));
		// The version read from the copied plugin must match the one the loaded plugin reports.
		assertEquals(1, PluginUtils.getVersionCode(ctx));
		UrlSnifferPluginControl plugin = UrlSnifferPluginControl.getInstance(ctx);
		assertNotNull(plugin);
		assertEquals(PluginUtils.getVersionCode(ctx), plugin.getVersion());

		VideoURLResult result = plugin.getVideoURLResult("http://lekan.video.example/play/1001/1.html");
		// The page must yield the episode's SD media URL, with format wav.
		assertEquals("http://media.video.example/media/1001_1.wav", result.getVideoURLSD());
		assertEquals("wav", result.getFormatSD());
	}

	@Test
	public void resultsWithTheSameUrlsAreEqualAndNoneEqualsNull() {
		// Written fully qualified because the imported VideoURLResult is the sniffer plugin's
		// class, while this one belongs to this package.
		com.obbetia.skyclientcenter.video.plugin.VideoURLResult a = new com.obbetia.skyclientcenter.video.plugin.VideoURLResult();
		com.obbetia.skyclientcenter.video.plugin.VideoURLResult b = new com.obbetia.skyclientcenter.video.plugin.VideoURLResult();
		a.setVideoURLSD("http://media.video.example/media/1001_1.wav");
		// A new String with the same text, so equality must compare content rather than identity.
		b.setVideoURLSD(new StringBuilder("http://media.video.example/media/1001_1.wav").toString());
		assertEquals(a, b);
		assertFalse(a.equals(null));
	}
}

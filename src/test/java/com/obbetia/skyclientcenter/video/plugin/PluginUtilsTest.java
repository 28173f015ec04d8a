package com.obbetia.skyclientcenter.video.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J29: the plugin jar in the app's plugin dir and its VersionCode; without a plugin no controller. */
@RunWith(RobolectricTestRunner.class)
public class PluginUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private void writeJar(String versionCode) throws Exception {
		Manifest m = new Manifest();
		m.getMainAttributes().putValue("Manifest-Version", "1.0");
		if (versionCode != null)
			m.getMainAttributes().putValue("VersionCode", versionCode);
		new JarOutputStream(new FileOutputStream(PluginUtils.getPluginFile(ctx)), m).close();
	}

	@Test
	public void versionCodeOfThePluginJar() throws Exception {
		assertFalse(PluginUtils.isPluginExists(ctx));
		assertEquals(0, PluginUtils.getVersionCode(ctx));
		assertNull(UrlSnifferPluginControl.getInstance(ctx));
		assertFalse(PluginUtils.copyToStorage(ctx)); // no bundled plugin asset

		writeJar("7");
		assertTrue(PluginUtils.isPluginExists(ctx));
		assertEquals(7, PluginUtils.getVersionCode(ctx));
		writeJar(null);
		assertEquals(0, PluginUtils.getVersionCode(ctx));
		assertNull(UrlSnifferPluginControl.getInstance(ctx)); // a jar without the dex class does not load
	}
}

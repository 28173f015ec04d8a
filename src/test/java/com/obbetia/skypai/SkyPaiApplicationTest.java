/*
 * Checks the static version and phone UUID that SkyPaiApplication's onCreate fills when
 * Robolectric creates the app.
 */
package com.obbetia.skypai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SkyPaiApplicationTest {
	@Test
	public void onCreateFillsPhoneUuidAndVersion() {
		// Robolectric creates the manifest's application and runs its onCreate.
		assertEquals("1.0", SkyPaiApplication.softVerison);
		// Parsing and printing the UUID returns the same text, so it is stored in the canonical
		// 36-character form.
		assertEquals(SkyPaiApplication.phoneUuid, UUID.fromString(SkyPaiApplication.phoneUuid).toString());
		assertTrue(SkyPaiApplication.phoneUuid.length() == 36);
	}
}

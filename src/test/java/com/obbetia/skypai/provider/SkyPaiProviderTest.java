/*
 * Runs insert, sorted query, update and delete on the history table through the ContentResolver,
 * and a query that matches nothing on the collection table. Three rows with out-of-order dates
 * show that the provider honours the sort order it is given. The row URI returned by insert is the
 * table URI with the new row id appended.
 */
package com.obbetia.skypai.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkyPaiProviderTest {

	/**
	 * The title is derived from the URL, so every row's content is different.
	 */
	private static ContentValues history(String url, String date) {
		ContentValues v = new ContentValues();
		v.put("webUrl", url);
		v.put("title", "t " + url);
		v.put("date", date);
		return v;
	}

	@Test
	public void insertQuerySortedUpdateDeleteThroughResolver() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = DataBaseUtil.HistoryData.CONTENT_URI;

		Uri first = cr.insert(uri, history("http://a.example/1", "2024-01-02"));
		cr.insert(uri, history("http://a.example/2", "2024-03-01"));
		cr.insert(uri, history("http://a.example/3", "2024-02-01"));
		// The row URI ends in the row id, which HistoryUtil parses.
		assertEquals(uri, Uri.parse(first.toString().substring(0, first.toString().lastIndexOf('/'))));
		// The first row inserted into the fresh table gets id 1.
		assertEquals(1, ContentUris.parseId(first));

		// Dates in yyyy-MM-dd sort as text in date order, so "date desc" gives 03-01, 02-01,
		// 01-02, which is read back as "231".
		Cursor c = cr.query(uri, null, null, null, "date desc");
		assertNotNull(c);
		StringBuilder order = new StringBuilder();
		while (c.moveToNext()) {
			order.append(c.getString(c.getColumnIndex("webUrl")).substring(17));
		}
		c.close();
		assertEquals("231", order.toString());

		ContentValues v = new ContentValues();
		v.put("title", "new");
		assertEquals(1, cr.update(uri, v, "webUrl = ?", new String[] { "http://a.example/2" }));
		c = cr.query(uri, new String[] { "title" }, "webUrl = ?", new String[] { "http://a.example/2" }, null);
		c.moveToFirst();
		assertEquals("new", c.getString(0));
		c.close();

		// A query that matches nothing still gives a cursor.
		c = cr.query(DataBaseUtil.CollectionData.CONTENT_URI, null, "webUrl = ?", new String[] { "x" }, "_id desc");
		assertEquals(0, c.getCount());
		c.close();

		assertEquals(1, cr.delete(uri, "webUrl = ?", new String[] { "http://a.example/1" }));
		// Deleting everything reports how many rows went.
		assertEquals(2, cr.delete(uri, null, null));
	}
}

package com.obbetia.skypai.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the tables of SkyPai.db (SkyPaiDatabaseHelper) under DataBaseUtil.AUTHORITY; the URI
 * path segment names the table, e.g. content://com.obbetia.skypai.provider/HistoryData.
 */
public class SkyPaiProvider extends ContentProvider {

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] TABLES = {
		DataBaseUtil.LiveFavorites.TABLE_NAME,
		DataBaseUtil.HomePageItemData.TABLE_NAME,
		DataBaseUtil.HistoryItemData.TABLE_NAME,
		DataBaseUtil.HomePageInfo.TABLE_NAME,
		DataBaseUtil.CollectionData.TABLE_NAME,
		DataBaseUtil.HistoryData.TABLE_NAME,
	};

	static {
		sMatcher.addURI(DataBaseUtil.AUTHORITY, "LiveFavorites", 0);
		sMatcher.addURI(DataBaseUtil.AUTHORITY, "HomePageItemData", 1);
		sMatcher.addURI(DataBaseUtil.AUTHORITY, "HistoryItemData", 2);
		sMatcher.addURI(DataBaseUtil.AUTHORITY, "HomePageInfo", 3);
		sMatcher.addURI(DataBaseUtil.AUTHORITY, "CollectionData", 4);
		sMatcher.addURI(DataBaseUtil.AUTHORITY, "HistoryData", 5);
	}

	protected SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SkyPaiDatabaseHelper(getContext());
		return true;
	}

	protected String table(Uri uri) {
		int match = sMatcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[match];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.obbetia." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A failed insert gives row id -1, which callers read from the last path segment.
		long rowId = mHelper.getWritableDatabase().insert(table(uri), null, values);
		if (rowId >= 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection would make SQLite skip the row count, so "1" deletes all and counts them.
		int count = mHelper.getWritableDatabase().delete(table(uri),
				selection == null ? "1" : selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}

/*
 * Creates the local SQLite file SkyPai.db behind the provider, building five tables from the names
 * and columns in DataBaseUtil. SQLiteOpenHelper calls onCreate only when the file has no stored
 * version yet. It calls onUpgrade when DATABASE_VERSION is higher than the stored one. Edits to
 * onCreate therefore never reach a database that already exists.
 */
package com.obbetia.skypai.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkyPaiDatabaseHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "SkyPai.db";

    /**
     * A schema change only reaches existing installs if this number is raised, because raising it
     * is what makes SQLiteOpenHelper call onUpgrade.
     */
    public static final int DATABASE_VERSION = 1;

    private Context mContext;

    public SkyPaiDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With the channel id as the TEXT primary key, inserting the same channel twice conflicts
        // instead of adding a second row.
        String sql = "Create table " + DataBaseUtil.LiveFavorites.TABLE_NAME + " ("
                + DataBaseUtil.LiveFavorites.CHANNEL_ID + " TEXT PRIMARY KEY,"
                + DataBaseUtil.LiveFavorites.CHANNEL_NAME + " TEXT,"
                + DataBaseUtil.LiveFavorites.CHANNEL_LOGO + " TEXT)";
        // SQLiteOpenHelper runs onCreate inside a transaction. If any of these execSQL calls
        // throws, all the tables are rolled back and creation is retried on the next open.
        db.execSQL(sql);
        //create home page item info table
        String homepageItem = "Create table " + DataBaseUtil.HomePageItemData.TABLE_NAME + " ("
                + DataBaseUtil.HomePageItemData.ID + " INTEGER PRIMARY KEY,"
                + DataBaseUtil.HomePageItemData.ICON + " BLOB,"
                + DataBaseUtil.HomePageItemData.MEDIA + " TEXT,"
                + DataBaseUtil.HomePageItemData.MEDIA_ID + " TEXT,"
                + DataBaseUtil.HomePageItemData.ITEMKEY + " TEXT,"
                + DataBaseUtil.HomePageItemData.POSITION + " INTEGER);";
        // INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so an insert that omits it gets
        // the next free number automatically.
        db.execSQL(homepageItem);
        //create history item table
        String historyItem = "Create table " + DataBaseUtil.HistoryItemData.TABLE_NAME + " ("
                + DataBaseUtil.HistoryItemData.ID + " INTEGER PRIMARY KEY,"
                + DataBaseUtil.HistoryItemData.HISTORY_MEDIA_ID + " TEXT,"
                + DataBaseUtil.HistoryItemData.UPDATE_TIME + " LONG,"
                + DataBaseUtil.HistoryItemData.HISTORY_PLAY_NUMBER + " INTEGER);";
        // UPDATE_TIME is declared LONG, which SQLite gives NUMERIC affinity, so the millisecond
        // timestamps written by DatabaseUpdateUtil are kept as integers.
        db.execSQL(historyItem);

        // Here "Id" is the rowid alias, so a media id inserted twice conflicts on the key, while
        // _id is only an ordinary integer column.
        String CreateCollection =
                "Create table " + DataBaseUtil.CollectionData.TABLE_NAME + " ("
                        + DataBaseUtil.CollectionData.Media_ID + " INTEGER PRIMARY KEY,"
                        + DataBaseUtil.CollectionData.ID + " INTEGER,"
                        + DataBaseUtil.CollectionData.ACCOUNT_ID + " TEXT,"
                        + DataBaseUtil.CollectionData.WEB_URL + " TEXT,"
                        + DataBaseUtil.CollectionData.HID + " TEXT,"
                        + DataBaseUtil.CollectionData.SOURCE + " TEXT,"
                        + DataBaseUtil.CollectionData.TITLE + " TEXT,"
                        + DataBaseUtil.CollectionData.THUMB + " TEXT,"
                        + DataBaseUtil.CollectionData.ACTOR + " TEXT,"
                        + DataBaseUtil.CollectionData.SCORE + " TEXT);";

        db.execSQL(CreateCollection);

        // History rows are keyed by the media id as TEXT, so each id string can appear only once.
        // The progress columns (duration, count, IndexVaule, currentTime) are INTEGER, and date is
        // TEXT.
        String CreateHistory =
                "Create table " + DataBaseUtil.HistoryData.TABLE_NAME + " ("
                        + DataBaseUtil.HistoryData.Media_ID + " TEXT PRIMARY KEY,"
                        + DataBaseUtil.HistoryData.ID + " INTEGER,"
                        + DataBaseUtil.HistoryData.ACCOUNT_ID + " TEXT,"
                        + DataBaseUtil.HistoryData.WEB_URL + " TEXT,"
                        + DataBaseUtil.HistoryData.DURATION + " INTEGER,"
                        + DataBaseUtil.HistoryData.COUNT + " INTEGER,"
                        + DataBaseUtil.HistoryData.SOURCE + " TEXT,"
                        + DataBaseUtil.HistoryData.TITLE + " TEXT,"
                        + DataBaseUtil.HistoryData.THUMB + " TEXT,"
                        + DataBaseUtil.HistoryData.ACTOR + " TEXT,"
                        + DataBaseUtil.HistoryData.SCORE + " TEXT,"
                        + DataBaseUtil.HistoryData.INDEX + " INTEGER,"
                        + DataBaseUtil.HistoryData.TIME + " INTEGER,"
                        + DataBaseUtil.HistoryData.DATE + " TEXT);";

        db.execSQL(CreateHistory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}

/*
 * Central schema contract for the SkyPai content provider. Each nested class pairs a content URI,
 * built from the shared authority plus a path segment, with a table name and the column names for
 * that table. SkyPaiDatabaseHelper builds its CREATE TABLE statements from these constants.
 * Callers pass the same constants as ContentValues keys and in where clauses with a
 * ContentResolver, so one change here reaches both the schema and every query.
 */
package com.obbetia.skypai.provider;

import android.net.Uri;

public class DataBaseUtil {
    public static final String AUTHORITY = "com.obbetia.skypai.provider";

    /**
     * Live channel favourites, one row per channel because ChannelId is created as the TEXT
     * primary key.
     */
    public static final class LiveFavorites {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/LiveFavorites");

        public static final String TABLE_NAME = "LiveFavorites";

        public static final String CHANNEL_ID = "ChannelId";
        public static final String CHANNEL_NAME = "ChannelName";
        public static final String CHANNEL_LOGO = "ChannelLogo";
    }

    /**
     * Home page slots: DatabaseUpdateUtil rewrites a slot by matching POSITION, and stores the
     * whole media object as JSON text in MEDIA next to its MEDIA_ID.
     */
    public static final class HomePageItemData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/HomePageItemData");

        public static final String TABLE_NAME = "HomePageItemData";

        public static final String ID = "id";
        public static final String ICON = "icon";
        public static final String MEDIA = "media";
        public static final String MEDIA_ID = "mediaId";
        public static final String ITEMKEY = "itemkey";
        public static final String POSITION = "position";
    }

    /**
     * Play records: DatabaseUpdateUtil matches rows on HISTORY_MEDIA_ID and refreshes UPDATE_TIME
     * with epoch milliseconds on each write.
     */
    public static final class HistoryItemData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/HistoryItemData");

        public static final String TABLE_NAME = "HistoryItemData";

        public static final String ID = "id";
        public static final String HISTORY_MEDIA_ID = "historymediaId";
        public static final String UPDATE_TIME = "updatetime";
        public static final String HISTORY_PLAY_NUMBER = "historyplaynumber";
    }

    public static final class HomePageInfo {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/HomePageInfo");
        /**
         * Unlike the other classes, the table name here differs in case from the URI path segment,
         * so the two cannot be derived from each other by string equality.
         */
        public static final String TABLE_NAME = "homepageinfo";

        public static final String ID = "id";

        public static final String ICON_PATH = "iconPath";

        public static final String ICON = "icon";

        public static final String TITLE = "title";

        public static final String TYPE = "type";

        public static final String SUBJECT = "subject";

        public static final String MEDIA_ID = "mediaId";

        public static final String ADVER = "adver";
    }

    public static final class  CollectionData {
        public static final Uri CONTENT_URI  = Uri.parse("content://" + AUTHORITY+
        "/CollectionData");
        public static final String TABLE_NAME = "CollectionData";

        public static final String ID = "_id";
        /**
         * Media_ID and ID differ only in case: Media_ID maps to the column "Id", while ID maps to
         * "_id". Swapping them reads or writes a different column.
         */
        public static final String Media_ID= "Id";
        public static final String HID = "hid";
        public static final String WEB_URL = "webUrl";
        public static final String ACCOUNT_ID = "account_id";
        public static final String TITLE = "title";
        public static final String SOURCE = "source";
        public static final String ACTOR = "actor";
        public static final String THUMB = "thumb";
        public static final String SCORE = "score";
    }

    public static final class HistoryData {
        public static final Uri CONTENT_URI  = Uri.parse("content://" + AUTHORITY+
                "/HistoryData");
        public static final String TABLE_NAME = "HistoryData";

        public static final String ID = "_id";
        /**
         * Same pairing as in CollectionData: "Id" is the media id column and "_id" is a separate
         * column.
         */
        public static final String Media_ID= "Id";
        public static final String WEB_URL = "webUrl";
        public static final String ACCOUNT_ID = "account_id";
        public static final String TITLE = "title";
        public static final String SOURCE = "source";
        public static final String ACTOR = "actor";
        public static final String THUMB = "thumb";
        public static final String SCORE = "score";
        public static final String DURATION= "duration";
        public static final String COUNT = "count";
        public static final String INDEX = "IndexVaule";
        public static final String TIME = "currentTime";
        public static final String DATE = "date";
    }
}

/*
 * Writes changes to existing home page and history rows through the ContentResolver, using the
 * URIs and column names from DataBaseUtil.
 */
package com.obbetia.skypai.provider;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.obbetia.api.resource.Media;

public class DatabaseUpdateUtil {

    public static void updateHomePageItem(Context context, int position, String key, Media media) {
        ContentValues values = new ContentValues();
        // The whole Media is stored as a fastjson string, and media.ID is also copied into its own
        // column, so media must not be null.
        String jsonstr = JSON.toJSONString(media);
        values.put(DataBaseUtil.HomePageItemData.MEDIA, jsonstr);
        values.put(DataBaseUtil.HomePageItemData.POSITION, position);
        values.put(DataBaseUtil.HomePageItemData.ITEMKEY, key);
        values.put(DataBaseUtil.HomePageItemData.MEDIA_ID, media.ID);
        // Rows are selected by slot position. For example, position 3 gives the clause position=
        // '3'. The returned row count is discarded.
        String whereClause = DataBaseUtil.HomePageItemData.POSITION + "= '" + position + "'";
        context.getContentResolver().update(DataBaseUtil.HomePageItemData.CONTENT_URI, values, whereClause, null);
    }

    public static void updateHistoryItem(Context context, String Id,int playNumber) {
        ContentValues values = new ContentValues();
        values.put(DataBaseUtil.HistoryItemData.HISTORY_PLAY_NUMBER, playNumber);
        values.put(DataBaseUtil.HistoryItemData.HISTORY_MEDIA_ID, Id);
        // Each call stamps the row with the current time in epoch milliseconds.
        values.put(DataBaseUtil.HistoryItemData.UPDATE_TIME, System.currentTimeMillis());
        // media id is bound as an argument rather than concatenated into the clause
        String whereClause = DataBaseUtil.HistoryItemData.HISTORY_MEDIA_ID+ "= ?";
        context.getContentResolver().update(DataBaseUtil.HistoryItemData.CONTENT_URI, values, whereClause, new String[]{String.valueOf(Id)});
    }
}

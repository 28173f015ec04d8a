/*
 * Keeps web favourites in two places: rows in a local content provider keyed by webUrl, and a
 * remote collection service reached through XWebComplexFactory. Local reads and writes run on the
 * calling thread. The add, single-delete and delete-all online calls start their own thread. The
 * add writes the server's returned id into the local row as hid through updateCollectChannel, so
 * that row should already exist with the same URL. deleteOnlineCollectData then sends that hid,
 * reading it from the local row when the Web object carries none.
 */
package com.obbetia.skyclientcenter.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.skypai.collection.Web;
import com.obbetia.skypai.provider.DataBaseUtil;
import com.obbetia.webSDK.factory.XWebComplexFactory;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.obbetia.webSDK.webservice.user.Collection.CollectionService;

import java.util.ArrayList;
import java.util.List;

public class WebCollectUtil {
    /**
     * Endpoint passed to XWebComplexFactory.getInstance by every online method in this class.
     */
    private final static String mEnterPoint = "collect.service.example:9393";

    /**
     * 查询网页收藏
     *
     * @param mContext
     * @param url
     * @return
     */
    public static boolean checkWbExists(Context mContext, String url) {

        Cursor cursor = mContext.getContentResolver().query(DataBaseUtil.CollectionData.CONTENT_URI, null,
                "webUrl = ?", new String[]{url}, null);
        // Any nonzero count gives true, including several rows with the same URL.
        boolean exists = cursor.getCount() != 0;
        cursor.close();
        return exists;
    }

    /**
     * 删除网页
     *
     * @param mContext
     * @return
     */
    public static boolean removeWeb(Context mContext, String url) {
        String where = "webUrl = ?";
        String[] whereValue = {url};
        // Removes every row with this exact URL and returns true when at least one was deleted.
        int count = mContext.getContentResolver().delete(DataBaseUtil.CollectionData.CONTENT_URI, where, whereValue);
        return count > 0;
    }

    public static boolean deleteAllCollectData(Context mContext) {
        // A null selection deletes every row. The method returns false when the table was already
        // empty.
        int count = mContext.getContentResolver().delete(DataBaseUtil.CollectionData.CONTENT_URI, null, null);
        return count > 0;
    }

    /**
     * 本地收藏列表
     *
     * @param mContext
     * @return
     */
    public static List<Web> getCollectWeb(Context mContext) {
        List<Web> webs = new ArrayList<Web>();
        // Sorting by _id descending puts the most recently inserted rows first. An empty table
        // gives an empty list, not null.
        Cursor cursor = mContext.getContentResolver().query(DataBaseUtil.CollectionData.CONTENT_URI, null, null, null,
                "_id desc");

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("webUrl"));
            String source = cursor.getString(cursor.getColumnIndex("source"));
            String hid = cursor.getString(cursor.getColumnIndex("hid"));
            Web web = new Web();
            web.setName(name);
            web.setSource(source);
            web.setUrl(url);
            web.setHid(hid);
            webs.add(web);
        }
        cursor.close();
        return webs;
    }

    public static int updateCollectChannel(Context mContext, Web web) {
        // Matches on webUrl and rewrites hid, title and the unchanged URL, leaving source as
        // stored. It returns the updated row count, which is 0 when no local row has this URL.
        ContentValues vaules = new ContentValues();
        vaules.put("hid", web.getHid());
        vaules.put("title", web.getName());
        vaules.put("webUrl", web.getUrl());
        return mContext.getContentResolver().update(DataBaseUtil.CollectionData.CONTENT_URI, vaules, "webUrl = ?", new String[]{web.getUrl()});
    }

    /**
     * 增加在线收藏
     *
     * @param uid
     * @param web
     */
    public static void addOnlineCollectChannel(final Context mContext, final String uid, final Web web) {
        // Does nothing when web is null or uid is empty.
        if (web != null) {
            System.out.println("开始收藏：uid=" + uid + ";hid=" + web.getHid() + "name=" + web.getName());
            if (!TextUtils.isEmpty(uid)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        int result = -1;
                        CollectionService col = null;
                        col = XWebComplexFactory.getInstance(WebCollectUtil.mEnterPoint).getClassInstance(
                                CollectionService.class);
                        // The server's result becomes the local hid, so a return of 57 stores
                        // "57". The type is always "video" and the third text argument is always
                        // empty.
                        result = col.addCollection(uid, web.getName(), "video", "", web.getUrl());

                        System.out.println("收藏成功:code" + result + ";url=" + web.getUrl());
                        // Sets the hid on the caller's Web object from the worker thread, then
                        // writes it to the local row.
                        web.setHid(String.valueOf(result));
                        WebCollectUtil.updateCollectChannel(mContext, web);

                    }
                }).start();
            }
        }
    }

    /**
     * 在线取消收藏
     *
     * @param contxt
     * @param uid
     * @param web
     */
    public static void deleteOnlineCollectData(final Context contxt, final String uid, final Web web) {
        if (web != null) {
            Log.i("totem", "开始收藏删除：uid=" + uid + ";hid=" + web.getHid() + "name=" + web.getName());
            if (TextUtils.isEmpty(uid)) {
                Log.i("totem", "TextUtils.isEmpty(uid)");
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // With no hid and no URL the task stops before contacting the server.
                        // With no hid the local row with this URL gives it. The delete is then
                        // sent using that hid.
                        int code = -1;
                        if (TextUtils.isEmpty(web.getHid())) {
                            if (TextUtils.isEmpty(web.getUrl())) {
                                Log.i("totem", "TextUtils.isEmpty(web.getUrl())");
                                return;
                            }
                            Cursor cursor = contxt.getContentResolver().query(DataBaseUtil.CollectionData.CONTENT_URI, null,
                                    "webUrl = ?", new String[]{web.getUrl()}, null);
                            // Reads only the first matching row. When no row matches, the hid
                            // keeps its empty value.
                            if (cursor.moveToFirst()) {
                                web.setHid(cursor.getString(cursor.getColumnIndex("hid")));
                            }
                            cursor.close();
                        }

                        CollectionService col = null;
                        col = XWebComplexFactory.getInstance(WebCollectUtil.mEnterPoint).getClassInstance(
                                CollectionService.class);
                        code = col.deleteCollection(uid, web.getHid());
                        Log.i("totem", "删除收藏成功：code=" + code);
                    }
                }).start();
            }
        }
    }

    public static void deleteOnlineAllCollectData(final String uid) {
        // The service instance is made on the calling thread, and only the request runs on the new
        // thread. It sends "0" as the hid and leaves local rows untouched.
        final CollectionService col = XWebComplexFactory.getInstance(WebCollectUtil.mEnterPoint)
                .getClassInstance(CollectionService.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                col.deleteCollection(uid, String.valueOf(0));
            }
        }).start();
    }

    /**
     * 在线列表
     *
     * @param uid
     * @param start
     * @param size
     * @return
     */
    public static List<Web> getOnlineCollectList(String uid, int start, int size) {
        // Unlike the add and delete helpers, the service call runs on the calling thread.
        CollectionService col = XWebComplexFactory.getInstance(WebCollectUtil.mEnterPoint).getClassInstance(
                CollectionService.class);
        List<CollectionDomain> collectionDomains = col.getCollection(uid, "video", start, size);
        // 接口返回的数据
        List<Web> data = null;
        // A null reply passes through as null, while an empty reply gives an empty list. Only the
        // URL, title and collection id are copied, so source stays unset.
        if (collectionDomains == null) {
            return null;
        } else {
            data = new ArrayList<Web>();
            for (CollectionDomain collection : collectionDomains) {
                Web web = new Web();
                web.setUrl(collection.getUrl());
                web.setName(collection.getTitle());
                web.setHid(collection.getCollectionId());
                data.add(web);
            }
        }
        return data;
    }
}

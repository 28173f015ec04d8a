/*
 * Static helpers for viewing history. Local records live in the HistoryData provider table, keyed
 * by the webUrl column; online records go through the HistoryService that XWebComplexFactory
 * builds from mEnterPoint. saveHistory calls checkHistoryExists first, so each URL is inserted
 * once, and updateHistory and deleteHistory match rows by webUrl. Local reads come sorted by date
 * descending, while online reads are mapped from HistoryDomain into HistoryData marked as not
 * local.
 */
package com.obbetia.skypai.moviehistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.skypai.provider.DataBaseUtil;
import com.obbetia.webSDK.factory.XWebComplexFactory;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryService;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtil {
	/**
	 * Entry point passed to XWebComplexFactory.getInstance by both online methods.
	 */
	private static final String mEnterPoint = "tc.media-service.example";

	/**
	 * 是否已经存在 参数url 如果存在 返回true 否则 返回false
	 * 
	 * @param url
	 */
	public static boolean checkHistoryExists(Context mContext, String url) {
		boolean isExists = false;
		// A null url skips the query and reports false.
		if (url != null) {
			Cursor cursor = mContext.getContentResolver().query(
					DataBaseUtil.HistoryData.CONTENT_URI, null, "webUrl = ?",
					new String[] { url }, null);
			isExists = cursor.getCount() != 0;
			cursor.close();
		}
		return isExists;
	}

	public static List<HistoryData> getOnlineHistoryData(Context context, String uId,
			int startIndex, int count) {
		List<HistoryData> mHistoryDataList = new ArrayList<HistoryData>();
		//线上版SDK
		 XWebComplexFactory webComplexFactory = XWebComplexFactory.getInstance(mEnterPoint);
		HistoryService historyService = webComplexFactory.getClassInstance(HistoryService.class);
		// Fixed product id sent with every online list request.
		String productId = "VIDEO";
		List<HistoryDomain> mHistoryList = historyService.getHistoryList(uId, productId, startIndex, count);
		// A null list from the service yields an empty list rather than null.
		if(mHistoryList != null){
			HistoryData mData = null;
			for(HistoryDomain hd : mHistoryList){
				mData = new HistoryData();
				mData.setUrl(hd.getUrl());
				mData.setTitle(hd.getTitle());
				// createTime is converted by CommonUtil.transalateDate, and every online record
				// gets the same fixed source name.
				mData.setDate(CommonUtil.transalateDate(hd.getCreateTime()));
				String rsName = "图腾";
				mData.setSource(rsName);
				mData.setUId(hd.getUserId());
				mData.setId(hd.getHistoryId());
				mData.setIsLocal(false);
				Log.i("totem", "hd.getPoint()=" + hd.getPoint());
				// A point that does not parse as an integer is ignored, leaving currentTime at
				// HistoryData's default; e.g. "125" sets 125.
				try{
					mData.setCurrentTime(Integer.parseInt(hd.getPoint()));
				}catch(Exception e){
				}
				mHistoryDataList.add(mData);
			}
		}
		return mHistoryDataList;
	}

	/**
	 * 得到用户浏览历史的list
	 */
	public static List<HistoryData> getHistoryData(Context mContext) {
		List<HistoryData> mHistoryDataList = new ArrayList<HistoryData>();
		// A null projection returns all columns, but only title, date, webUrl and source are
		// copied, so id, uid and currentTime are never set on these items.
		Cursor cursor = mContext.getContentResolver().query(
				DataBaseUtil.HistoryData.CONTENT_URI, null, null, null,
				"date desc");
		while (cursor.moveToNext()) {
			String title = cursor.getString(cursor
					.getColumnIndex("title"));
			String date = cursor.getString(cursor
					.getColumnIndex("date"));
			String url = cursor.getString(cursor
					.getColumnIndex("webUrl"));
			String type = cursor.getString(cursor
					.getColumnIndex("source"));
			HistoryData mHistoryData = new HistoryData();
			mHistoryData.setUrl(url);
			mHistoryData.setTitle(title);
			mHistoryData.setDate(date);
			mHistoryData.setSource(type);
			mHistoryDataList.add(mHistoryData);
		}
		cursor.close();
		return mHistoryDataList;
	}

	/**
	 * 保存历史记录
	 */
	public static boolean saveHistory(Context mContext, HistoryData data) {
		boolean flag = false;
		// Returns false without touching the table when the url is null or already stored; an
		// existing entry is not updated here, which is what updateHistory does.
		if (data.getUrl() != null) {
			if (!HistoryUtil.checkHistoryExists(mContext, data.getUrl())) {
				ContentValues mHistoryValues = new ContentValues();
				mHistoryValues.put("webUrl", data.getUrl());
				mHistoryValues.put("title", data.getTitle());
				// The stored date is the time of saving; data's own date is not used.
				mHistoryValues.put("date", CommonUtil.currentDate());
				Log.i("totem", "CommonUtil.currentDate()=" + CommonUtil.currentDate());
				mHistoryValues.put("currentTime", data.getCurrentTime());
				mHistoryValues.put("source", data.getSource());
				Uri mHistoryInsert = mContext.getContentResolver().insert(
						DataBaseUtil.HistoryData.CONTENT_URI, mHistoryValues);
				// Success is read from the inserted row's URI: its last path segment is parsed as
				// the row id, so ".../7" gives 7 and true, while a non-numeric segment leaves -1
				// and false.
				String mHistoryString = mHistoryInsert.getLastPathSegment();
				long mHistoryResult = -1;
				try {
					mHistoryResult = Integer.parseInt(mHistoryString);
				} catch (Exception e) {
				}
				flag = !(mHistoryResult == -1);
			}
		}
		return flag;

	}
	
	public static boolean deleteOnlineHistory(String uid, long hid){
		XWebComplexFactory webComplexFactory = XWebComplexFactory.getInstance(mEnterPoint);
		HistoryService historyService = webComplexFactory.getClassInstance(HistoryService.class);
		int result = historyService.deleteHistory(uid, hid);
		// True when the service reports a positive count for deleting history hid of user uid.
		return result > 0; 
	}

	/**
	 * 通过url 删除记录
	 */
	public static boolean deleteHistory(Context mContext, String url) {
		boolean flag = false;
		int mHistoryResult = mContext.getContentResolver().delete(
				DataBaseUtil.HistoryData.CONTENT_URI, "webUrl = ?",
				new String[] { url });
		// True when at least one row with this url was deleted.
		flag = mHistoryResult > 0;
		return flag;
	}

	/**
	 * 删除全部历史记录
	 */
	public static boolean deleteAllHistory(Context mContext) {
		boolean flag = false;
		// A null selection deletes every row; the result is false if the table was already empty.
		int mHistoryResult = mContext.getContentResolver().delete(
				DataBaseUtil.HistoryData.CONTENT_URI, null, null);
		flag = mHistoryResult > 0;
		return flag;
	}

	/**
	 * 更新历史记录某字段
	 */
	public static boolean updateHistory(Context mContext, HistoryData data) {
		// Rewrites all five columns of rows whose webUrl equals data's url and stamps the current
		// date; if no row matches, nothing is inserted and false is returned.
		ContentValues mHistoryValues = new ContentValues();
		mHistoryValues.put("webUrl", data.getUrl());
		mHistoryValues.put("title", data.getTitle());
		mHistoryValues.put("date", CommonUtil.currentDate());
		mHistoryValues.put("currentTime", data.getCurrentTime());
		mHistoryValues.put("source", data.getSource());
		int mHistoryResult = mContext.getContentResolver().update(
				DataBaseUtil.HistoryData.CONTENT_URI, mHistoryValues, "webUrl = ?",
				new String[] { data.getUrl() });
		return mHistoryResult > 0;
	}

}

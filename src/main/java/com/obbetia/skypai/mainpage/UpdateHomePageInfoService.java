/*
 * Refreshes the home-page item store when started with the HOME_UPDATE_START action. It runs four
 * background tasks, one for each list key "1" to "4", and each fetches its list through
 * Resource.ListTops. Every media is written to a content provider with its thumbnail bytes, its
 * JSON and a position of row*100+index. The row is updated if one already exists and inserted if
 * not. Once all four tasks finish, the service stops itself and kills its process.
 */
package com.obbetia.skypai.mainpage;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.obbetia.api.ResultList;
import com.obbetia.api.resource.Media;
import com.obbetia.api.resource.Resource;
import com.obbetia.net.SkyImageDownloader;
import com.obbetia.skyclientcenter.util.BitmapByte;
import com.obbetia.skypai.provider.DataBaseUtil;

import java.util.List;

public class UpdateHomePageInfoService extends Service {

	private Resource<Media> process;
	/**
	 * Counts finished tasks. It is changed only in onPostExecute on the main thread, so no locking
	 * is needed.
	 */
	private int index;
	/**
	 * While false, a run is in progress and further start commands are ignored.
	 */
	private boolean isupdate = true;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder();
	}

	@Override
	public void onCreate() {
		process = new Resource<Media>(Media.class);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getStringExtra("action");
			// A start command without this action, or one arriving mid-run, does nothing beyond
			// the default handling.
			if ("intent.action.HOME_UPDATE_START".equals(action) && isupdate) {
				new InitHompageItem("1", 0).execute();
				new InitHompageItem("2", 1).execute();
				new InitHompageItem("3", 2).execute();
				new InitHompageItem("4", 3).execute();
				isupdate = false;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	

	private class InitHompageItem extends AsyncTask<Void, Void, Boolean> {

		private ResultList<Media> tops;
		private List<Media> itemList = null;
		private String itemKey;
		private int row;
		private Bitmap bm;

		public InitHompageItem(String itemKey, int row) {
			super();
			this.itemKey = itemKey;
			this.row = row;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean flag = false;
			try {
				// Any exception leaves tops null, so this task reports false.
				tops = process.ListTops(itemKey, 0, 9);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ((tops != null) && (tops.total != 0)) {
				try {
					itemList = tops.getObjects();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if ((itemList != null) && (itemList.size() != 0)) {
					for (int i = 0; i < itemList.size(); i++) {
						// rows are stored in blocks of 100 positions
						int number = row * 100 + i;
						Media media = itemList.get(i);
						bm = SkyImageDownloader.loadbitmapFromUrl(media.Thumb);
						ContentValues values = new ContentValues();
						// The thumbnail is stored as a byte blob next to the media JSON.
						values.put("icon", BitmapByte.Bitmap2Bytes(bm));
						values.put("media", JSON.toJSONString(media));
						values.put("position", number);
						values.put("itemkey", itemKey);
						values.put("mediaId", media.ID);
						// The row at that position is changed, or inserted when there is none yet
						// (a fresh install). For row 2, item 5 the position is 205.
						String where = "position= '" + number + "'";
						if (getContentResolver().update(DataBaseUtil.HomePageItemData.CONTENT_URI, values, where, null) == 0)
							getContentResolver().insert(DataBaseUtil.HomePageItemData.CONTENT_URI, values);
					}
					flag = true;
				} else {
					flag = false;
				}
			} else {
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Counts every task, successful or not, so the fourth completion always ends the run.
			index++;
			
			if(index == 4){
				isupdate = true;
				stopSelf();
				// Ends the whole process, not just this service.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Lets local clients that bind to the service get its instance directly.
	 */
	public class ServiceBinder extends Binder {

		public UpdateHomePageInfoService getService() {
			return UpdateHomePageInfoService.this;
		}

	}

}

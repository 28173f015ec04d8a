/*
 * Shows the viewing history as a list grouped under date headers and lets the user clear it. On
 * create, init reads every row of the history content provider into historyList, sorts it newest
 * date first and inserts a header entry with no media ahead of each date group. The adapter
 * renders headers and media rows from that same list. getHistoryData then starts a background task
 * that loads local history, plus online history when the user has an openId, logs each entry's
 * date and returns the shared dateMap. Clearing goes through deleteAll, which deletes online
 * history before local history and reloads on success.
 */
package com.obbetia.skypai.moviehistory;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.UtilClass;
import com.obbetia.skypai.R;
import com.obbetia.skypai.mainpage.SkyMainPageActivity;
import com.obbetia.skypai.mainpage.WebActivity;
import com.obbetia.skypai.provider.DataBaseUtil;
import com.obbetia.utils.SkyDialog;
import com.obbetia.webSDK.webservice.resource.Media;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class MovieHistoryActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds both media entries and date header entries (media null); the adapter shares this same
	 * list reference, so changes here appear after notifyDataSetChanged.
	 */
	private List<HistoryMedia> historyList = new ArrayList<HistoryMedia>();
	/**
	 * Only ever set to false in this class; while it is true, row clicks do nothing.
	 */
	private boolean isEditState = false;
	/**
	 * Shared by both history-loading tasks: cleared in onPreExecute and returned from
	 * doInBackground as the task result.
	 */
	private HashMap<String, List<HistoryData>> dateMap = new HashMap<String, List<HistoryData>>();

	private TextView popuResultText;
	private ListView resultListView;
	private TextView empty_view;

	private TextView delete;
	private ImageView remote;

	private TextView empty;
	private TextView cancel;
	private ImageView back;
	
	private TextView head_title;

	private CollectionAdapter resultAdapter;
	private Activity mContext;
	
	private SkyUserDomain mSkyUserDomain;
	
	private ContentResolver mResolver; 
	private final String[] projection = new String[] { "Id", "thumb", "title", "actor", "score", "currentTime", "IndexVaule", "count", "date", "webUrl", "source", "title" };
	/**
	 * Current day as "yyyy-MM-dd", set by getDate; getView compares header dates to it to label
	 * today's group.
	 */
	private String today;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.history_list_layout);

		// Builds the list synchronously on the UI thread; mSkyUserDomain is only assigned
		// afterwards, so init and its helpers cannot rely on it.
		init();
		mSkyUserDomain = SkyUserDomain.getInstance(this);
		getHistoryData();
	}

	private void init() {
		
		popuResultText = (TextView) findViewById(R.id.popuResultText);
		
		delete = (TextView) findViewById(R.id.delete);
		remote = (ImageView) findViewById(R.id.remote);

		empty = (TextView) findViewById(R.id.empty);
		cancel = (TextView) findViewById(R.id.cancel);
		back = (ImageView) findViewById(R.id.back);
		
		head_title = (TextView) findViewById(R.id.head_title);
		delete.setOnClickListener(this);
		remote.setOnClickListener(this);

		empty.setOnClickListener(this);
		cancel.setOnClickListener(this);
		back.setOnClickListener(this);
		
		
		resultListView = (ListView) findViewById(R.id.result_list);
		
		
		empty_view =(TextView)findViewById(R.id.empty_view);		
		resultListView.setEmptyView(empty_view);
		
		// Must run before the adapter is created so the adapter starts with the sorted list that
		// already has its headers.
		initResultList();
		
		resultAdapter = new CollectionAdapter(mContext, historyList);
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows have null media, so clicking them does nothing; media rows open
				// WebActivity with that row's source and url.
				if (!isEditState) {
					if (historyList.get(position).media != null) {
						Intent intent = new Intent(MovieHistoryActivity.this, WebActivity.class);
						intent.putExtra("rsName", historyList.get(position).source);
						intent.putExtra("url", historyList.get(position).url);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	
	private void getDate(){
		// The pattern must match the stored date strings exactly, since getView compares them with
		// equals.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		today = sdf.format(new Date());
	}
	
	private void initResultList() {
		getDate();
		// Kept in a field because the clear dialog deletes through the same resolver.
		mResolver = mContext.getContentResolver();
        // No selection or sort order, so every row is read; ordering is done afterwards by
        // listReorder.
        Cursor cursor = mResolver.query(DataBaseUtil.HistoryData.CONTENT_URI, projection, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
        	HistoryMedia mHistoryMedia = new HistoryMedia();
        	Media mMedia = new Media();
        	mHistoryMedia.time = CommonUtil.getSeekString(cursor.getInt(cursor.getColumnIndex("currentTime")));
        	mHistoryMedia.date = cursor.getString(cursor.getColumnIndex("date"));
        	mHistoryMedia.index = cursor.getInt(cursor.getColumnIndex("IndexVaule"));
        	mMedia.id = cursor.getString(cursor.getColumnIndex("Id"));
        	mMedia.thumb  = cursor.getString(cursor.getColumnIndex("thumb"));
        	mMedia.actor = cursor.getString(cursor.getColumnIndex("actor"));
        	mMedia.title = cursor.getString(cursor.getColumnIndex("title"));
        	mMedia.score = cursor.getString(cursor.getColumnIndex("score"));
    		mMedia.total_segment = cursor.getInt(cursor.getColumnIndex("count"));
    		mHistoryMedia.media = mMedia;
    		mHistoryMedia.url = cursor.getString(cursor.getColumnIndex("webUrl"));
    		mHistoryMedia.source = cursor.getString(cursor.getColumnIndex("source"));
    		mHistoryMedia.title = cursor.getString(cursor.getColumnIndex("title"));
        	if (historyList != null) {
        		historyList.add(mHistoryMedia);
        	}
		}
        // A null cursor skips the loop and leaves the list empty.
        if (cursor != null) {
        	cursor.close();
        }
        // Also inserts the date headers through initHistoryList, so the list grows here.
        listReorder();
	}
	
	private int dateToInteger(String str) {
		// Ignores anything after the first comma, splits at '-' into year, month and day, and
		// returns year*10000+month*100+day so numeric order matches calendar order; for example
		// "1-2-3" gives 10203. A part that is not an integer throws NumberFormatException.
		String[] parts = str.split(",")[0].split("-");
		return (Integer.parseInt(parts[0])*10000) + (Integer.parseInt(parts[1])*100) + (Integer.parseInt(parts[2]));
	}

	// Sorts the history entries by date, newest first
	private void listReorder() {
		
		// Bubble sort: each pass moves an older entry one slot later with remove and add. Equal
		// dates are never swapped, so entries from the same day keep their query order.
		for (int i = 0; i < historyList.size(); i++) {
			for(int j = 0; j < historyList.size() - 1; j++) {
				if(dateToInteger(historyList.get(j).date) < dateToInteger(historyList.get(j+1).date)) {
					HistoryMedia temp = historyList.get(j);
					historyList.remove(j);
					historyList.add(j+1, temp);
				}
			}
		}
		
		initHistoryList();
	}

	// Inserts a date header entry (without media) before each group of entries sharing a date
	private void initHistoryList(){
		// index counts the headers inserted so far, so i+index is the current position of the i-th
		// original entry. For dates A, A, B: a header goes in at 0 (index 1), get(2) is A again,
		// and get(3) is B so a header goes in at 3, giving [H(A), A, A, H(B), B].
		int index = 0;
		// The sentinel makes the first entry always receive a header.
		String data = "NONE";
		// Captured before any insert so the loop visits only the original entries.
		int size = historyList.size();
		for(int i=0;i<size;i++){
			if(!data.equals(historyList.get(i+index).date)){
				data = historyList.get(i+index).date;
				HistoryMedia mHistoryMedia = new HistoryMedia();
				mHistoryMedia.date = data;
				historyList.add(i+index, mHistoryMedia);
				index++;
			}
		}
	}
	protected void dialog() {
		// The positive button deletes every provider row (null selection), clears the list and
		// redraws; the negative button only dismisses. This path touches only the local provider,
		// not online history.
		final SkyDialog ad = new SkyDialog(mContext);
		ad.setMessage(getResources().getString(
				R.string.movie_history_empty_prompt));
		ad.setPositiveButton(
				getResources().getString(R.string.empty),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
						mResolver.delete(DataBaseUtil.HistoryData.CONTENT_URI, null, null);
						historyList.clear();
						resultAdapter.notifyDataSetChanged();
					}
				});
		ad.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.delete:
				// An empty list does not offer the clear dialog.
				if (historyList.size() != 0) {
					dialog();
				}
				break;
				
			case R.id.cancel:
				// Leaving edit state restores the delete and remote buttons, hides empty and
				// cancel, and redraws so rows drop their edit look.
				delete.setVisibility(View.VISIBLE);
				remote.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
	
				isEditState = false;
				resultAdapter.notifyDataSetChanged();
				break;
				
			case R.id.empty:
				// deleteAll works in the background; the list is cleared at once without waiting
				// for the result, and deleteAll reloads on success.
				deleteAll();
				historyList.clear();
				resultAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Expects an "H:M:S" string and appends each nonzero part with its hour, minute or second unit
	 * after "观看至" (watched up to). Parts are appended as text, so "0:05:30" gives "观看至05分30秒". If
	 * all three are zero, it returns "刚刚开始" (just started). Fewer than three parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getTime(String str) {

		String time = "观看至";
		String parts[] = str.split(":");
		if (Integer.parseInt(parts[0]) > 0) {
			time += parts[0] + "小时";
		}

		if (Integer.parseInt(parts[1]) > 0) {
			time += parts[1] + "分";
		}

		if (Integer.parseInt(parts[2]) > 0) {
			time += parts[2] + "秒";
		}

		if (Integer.parseInt(parts[0]) == 0 & Integer.parseInt(parts[1]) == 0
				& Integer.parseInt(parts[2]) == 0) {
			time = "刚刚开始";
		}

		return time;
	}

	class CollectionAdapter extends BaseAdapter {

		private Context mContext;
		private List<HistoryMedia> mMediaList;

		public CollectionAdapter(Context c, List<HistoryMedia> list) {
			this.mContext = c;
			this.mMediaList = list;
		}

		@Override
		public int getCount() {
			return mMediaList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMediaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Reads historyList directly, which is the same list the adapter was given as
			// mMediaList.
			Media media = historyList.get(position).media;
			String time = historyList.get(position).time;
			int eposide = (historyList.get(position).index + 1);
			String date = historyList.get(position).date;
			View view = null;
			// A null media marks a date header row; a new view is inflated on every call, and
			// convertView is not reused.
			if (media == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.media_history_dateitem_layout, null);
				TextView date_view = (TextView) view.findViewById(R.id.date);
				// Otherwise the label is built from the second and third '-' parts, so "1-2-3"
				// becomes "2月3日".
				if(today.equals(date)){
					date_view.setText("今天");
				}else{
					date_view.setText(date.split("-")[1]+"月"+date.split("-")[2]+"日");
				}
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.media_history_listitem_layout, null);

				ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
				TextView media_name = (TextView) view
						.findViewById(R.id.media_name);
				ImageView delete = (ImageView) view
						.findViewById(R.id.history_delete);

				TextView actor = (TextView) view.findViewById(R.id.actor);

				// Only the title is filled in on a media row.
				String info = media.title;

				media_name.setText(info);

			}

			return view;
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static cache on the main page activity whenever this screen is destroyed.
		SkyMainPageActivity.mCollectionCache.clear();
	}
	private class GetHistoryDataAsyncTask extends AsyncTask<Void, Void, HashMap<String, List<HistoryData>>>{

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so the shared map is emptied before the background work
			// starts.
			dateMap.clear();
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, List<HistoryData>> doInBackground(Void... params) {
			// Loads local history only; the loop just logs each entry's date, and the task returns
			// the shared dateMap.
			List<HistoryData> list = HistoryUtil.getHistoryData(mContext);
			for(int i=0;i<list.size();i++){
				String time = list.get(i).getDate();
				Log.i("totem", "GetHistoryDataAsyncTask->time="+time);				
			}
			return dateMap;
		};
		
		@Override
		protected void onPostExecute(HashMap<String, List<HistoryData>> result) {
			if(result != null){
				result.size();
			}
			super.onPostExecute(result);
		}
		
	}
	private class GetOnlineHistoryDataAsyncTask extends AsyncTask<Void, Void, HashMap<String, List<HistoryData>>>{

		@Override
		protected void onPreExecute() {
			dateMap.clear();
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, List<HistoryData>> doInBackground(Void... params) {
			// Fetches this user's online history, passing 0 and 100 along with the openId.
			List<HistoryData> listOnline = HistoryUtil.getOnlineHistoryData(mContext,mSkyUserDomain.openId, 0,100);
			List<HistoryData> listLocal = HistoryUtil.getHistoryData(mContext);
			List<HistoryData> list = null;
			// Online entries come first, followed by local entries whose url no online entry has.
			// With no online entries, the local list is used as is.
			if(listOnline != null && listOnline.size()>0){
				if(listLocal != null && listLocal.size()>0){
					list = new ArrayList<HistoryData>(listOnline.size());
					list.addAll(listOnline);
					
					// Merge local entries whose url is not already in the online list
					for(int i=0;i<listLocal.size();i++){						
						HistoryData data = listLocal.get(i);
						boolean isRepeat = false;
						for(int j=0;j<listOnline.size();j++){
							if(data.getUrl().equals(listOnline.get(j).getUrl())){
								isRepeat = true;
								break;
							}
						}
						// A duplicate is removed from listLocal in place, and i-- makes the
						// element that shifts into slot i get checked next. A kept local entry is
						// stamped with the user's openId.
						if(isRepeat){
							listLocal.remove(i);
							i--;
						}else{
							data.setUId(mSkyUserDomain.openId);
						}
					}
					list.addAll(listLocal);
				}else{
					list = listOnline;
				}
				
			}else if(listLocal != null){
				// listLocal may be null here, so the logging loop below guards against a null
				// list.
				list = listLocal;
			}
			
			for(int i=0;list != null && i<list.size();i++){
				String time = list.get(i).getDate();
				Log.i("totem", "GetOnlineHistoryDataAsyncTask->time="+time);				
			}
			
			return dateMap;
		};
		
		@Override
		protected void onPostExecute(HashMap<String, List<HistoryData>> result) {
			if(result != null){
				result.size();
			}
			super.onPostExecute(result);
		}
		
	}
	private void getHistoryData(){
		// A non-empty openId selects the merged online-and-local task; otherwise only local
		// history is loaded.
		if(mSkyUserDomain!=null && !TextUtils.isEmpty(mSkyUserDomain.openId)){
			// On API 11 and up, each task runs on a new cached thread pool instead of the default
			// executor; older versions use plain execute.
			if(UtilClass.getAndroidSDKVersion()>=11){				
				new GetOnlineHistoryDataAsyncTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
			}else{
				new GetOnlineHistoryDataAsyncTask().execute(new Void[0]);
			}
		}else{
			if(UtilClass.getAndroidSDKVersion()>=11){				
				new GetHistoryDataAsyncTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
			}else{
				new GetHistoryDataAsyncTask().execute(new Void[0]);
			}
		}
	}
	private void deleteAll(){
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				// When logged in, online history is deleted first, and local history is deleted
				// only if that succeeds; otherwise the result is false and local rows stay.
				if(mSkyUserDomain!=null && !TextUtils.isEmpty(mSkyUserDomain.openId)){
					if(HistoryUtil.deleteOnlineHistory(mSkyUserDomain.openId, 0l)){
						return HistoryUtil.deleteAllHistory(mContext);
					}
				}else{
					return HistoryUtil.deleteAllHistory(mContext);
				}
				
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Reloads history only after a successful delete.
				if(result){
					getHistoryData();
				}
			}
		};
		if(UtilClass.getAndroidSDKVersion()>=11){
			task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
		}else{
			task.execute(new Void[0]);
		}
	}
	
	/**
	 * One list row: a header sets only date, while a media row also carries media, time, index,
	 * url, source and title.
	 */
	private class HistoryMedia {
		String time;
		String date;
		int index;
		Media media;
		String url;
		String source;
		String title;
	}
}

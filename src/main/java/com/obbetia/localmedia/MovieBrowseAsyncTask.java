/*
 * Loads the device's external-storage videos from MediaStore on a background thread, newest first,
 * and shows them in a ListView with lazily loaded thumbnails and a row of playback controls. The
 * constructor wires the control buttons. onPreExecute finds the loading views, doInBackground runs
 * searchVideo (which also stores the list in mList), and onPostExecute installs LocalAdapter or
 * shows an empty message. Pushing a row or pressing previous/next goes through playMovie, which
 * builds the item's URI from the local address, hands it to SkyPaiActivity and remembers the index
 * in mPosition. Thumbnails are cached in the caller's map under "movie_" plus the MediaStore id,
 * while loadingItem and isScroll stop ThumbnailTask from starting twice for one id or during a
 * scroll.
 */
package com.obbetia.localmedia;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlna.VideoData;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.skypai.SkyPaiApplication;

import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MovieBrowseAsyncTask extends AsyncTask<Void, Void, List<VideoData>> {
	
	private Context mContext;
	private LinearLayout mView;
	private ProgressBar loadBar;
	private TextView loadText;
	private LinearLayout mLoading; 
	private DLNAService mService;
	/**
	 * Supplied by the caller, so cached thumbnails can outlive this task. Values are soft
	 * references whose bitmap may already be cleared, and getView treats a cleared one like a
	 * missing entry.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mThumbnails;
	
	private final String idPrefix = "movie_";
	/**
	 * Ids whose ThumbnailTask is still running. getView adds ids on the UI thread and
	 * ThumbnailTask removes them on its worker thread, which is why the list is synchronized.
	 */
	private List<Long> loadingItem = Collections.synchronizedList(new ArrayList<Long>());
	private Bitmap defaultBitmap = null;
	private LocalAdapter mLocalAdapter;
	/**
	 * Index into mList of the last item sent to play, or -1 before any. Previous and next pass
	 * mPosition - 1 and mPosition + 1 to playMovie, which rejects values out of range.
	 */
	private int mPosition = -1;   //当前播放的item所在position
	/**
	 * Replaced by searchVideo on the background thread and read by playMovie on the UI thread.
	 */
	private List<VideoData> mList = new ArrayList<VideoData>();
	private static final int IMAGE = 1;
	private static final int VIDEO = 2;
	private static final int AUDIO = 3;
	/**
	 * Local record of the play state. The play_pause button toggles it, pushing a row sets it true
	 * and stop sets it false; the button icon follows it.
	 */
	private boolean isPlay = false;
	private boolean mute_flag = false;
	private ImageView mPrevious,mNext,play_pause, vol_down, vol_up, mute, cycle,stop;
	private CheckBox mAutoCheckbox;
	private TvConnectorProxy connectorProxy;
	private View layout;
	private TextView popuTextView;
	private PopupWindow popupWindow;

	public MovieBrowseAsyncTask(Context context, LinearLayout view, DLNAService dlnaService, ConcurrentHashMap<String, SoftReference<Bitmap>> thumbs) {
		this.mContext = context;
		this.mView = view;
		this.mService = dlnaService;
		this.mThumbnails = thumbs;
		connectorProxy = TvConnectorProxy.getInstance(mContext);
		// Placeholder shown until a real thumbnail loads, and also cached for ids that have no
		// thumbnail.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.move_image);

		mPrevious = (ImageView) mView.findViewById(R.id.btn_prev);
		mNext = (ImageView) mView.findViewById(R.id.btn_next);
		play_pause = (ImageView) mView.findViewById(R.id.play_pause);
		vol_down = (ImageView) mView.findViewById(R.id.vol_down);
		vol_up = (ImageView) mView.findViewById(R.id.vol_up);
		mute = (ImageView) mView.findViewById(R.id.mute);
		cycle = (ImageView) mView.findViewById(R.id.cycle);
		// 直接去掉单曲循环按钮
		cycle.setVisibility(View.GONE);
		stop = (ImageView) mView.findViewById(R.id.stop);
		mAutoCheckbox = (CheckBox) mView.findViewById(R.id.check_auto_play);
		mAutoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		mPrevious.setOnClickListener(itemClick);
		mNext.setOnClickListener(itemClick);
		play_pause.setOnClickListener(itemClick);
		vol_down.setOnClickListener(itemClick);
		vol_up.setOnClickListener(itemClick);
		mute.setOnClickListener(itemClick);
		stop.setOnClickListener(itemClick);

	}
	/**
	 * Indexes outside 0..size-1 are ignored, so previous on item 0 or next on the last item does
	 * nothing; with mPosition 2, next calls playMovie(3). The URI is built from getAddr(), the
	 * metadata from that URI, and both go to SkyPaiActivity.play. mPosition takes video.position,
	 * which searchVideo set equal to the list index. The hit counter is read and then incremented.
	 */
	private void playMovie(int position){
		if (position < mList.size() && position >= 0) {
			updateButtonStatus(position);
			mLocalAdapter.setSelectedItem(position);
			VideoData video = mList.get(position);
			String CurrentURI = video.getURI(getAddr());
			Log.i("SkyPaiActivity","CurrentURI = " + CurrentURI);
			String CurrentURIMetaData =video.getMediaData(CurrentURI);
			Log.i("SkyPaiActivity","CurrentURIMetaData = " + CurrentURIMetaData);
			SkyPaiActivity.play(CurrentURI, CurrentURIMetaData);
			mPosition =video.position;
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0, "Movie", video.tittle, SkyPaiApplication.hitCount++);
		}
	}
	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_prev:
				playMovie(mPosition - 1);
				break;
			case R.id.btn_next:
				playMovie(mPosition + 1);
				break;
			case R.id.play_pause:
				// isPlay decides whether this press pauses or plays, and the icon then shows the
				// action for the next press.
				if(isPlay){
					SkyPaiActivity.pause();
					play_pause.setImageResource(R.drawable.play_);
					isPlay = false;
				}else{ //当前未play
					SkyPaiActivity.play();
					play_pause.setImageResource(R.drawable.pause_);
					isPlay = true;
				}
				break;
			case R.id.vol_down:
				SkyPaiActivity.remote_set_Volume(false);
				break;
			case R.id.vol_up:
				SkyPaiActivity.remote_set_Volume(true);
				break;
			case R.id.mute:
				// Flips mute_flag. The icon is updated before the new state is sent through
				// remote_setMute.
				mute_flag = !mute_flag ? true:false;
				if(mute_flag){
					mute.setImageResource(R.drawable.mute_on__);
				}else{
					mute.setImageResource(R.drawable.mute_off__);
				}
				SkyPaiActivity.remote_setMute(mute_flag);
				break;
			case R.id.stop:
				SkyPaiActivity.local_stop();
				// Resetting isPlay makes the next play_pause press call play() again.
				play_pause.setImageResource(R.drawable.play_);
				isPlay = false;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The last item disables next and clears auto play, and enables previous unless it is also
	 * item 0. Item 0 or no item (-1) disables previous and enables next. Any middle item enables
	 * both buttons.
	 */
	private void updateButtonStatus(int position){
		// For example, with 5 items, position 4 disables next and enables previous, and position 2
		// enables both. The last-item test runs first, so a list with one item takes this branch.
		if(position ==  mList.size() -1){//最后一首
			mAutoCheckbox.setChecked(false);
			mNext.setEnabled(false);
			mPrevious.setEnabled(position > 0); //只有一首时为false
		}else if(position == 0 || position == -1){ //第一首或未播放
			mNext.setEnabled(true);
			mPrevious.setEnabled(false);
		} else{ 
			mNext.setEnabled(true);
			mPrevious.setEnabled(true);
		}
	}
	@Override
	protected void onPreExecute() {
		// These views are looked up on the UI thread before the background work starts;
		// onPostExecute later uses them.
		mLoading = (LinearLayout)mView.findViewById(R.id.hpme_progressContainer);	
		loadBar = (ProgressBar)mView.findViewById(R.id.loading_progress);
		loadText = (TextView)mView.findViewById(R.id.loading_text); 
		super.onPreExecute();
	};

	@Override
	protected List<VideoData> doInBackground(Void... params) {
		// searchVideo's query has no selection, so every video row is returned.
		return searchVideo(mContext, null);
	}

	@Override
	protected void onPostExecute(List<VideoData> result) {
		// result is null when the query returns no cursor and empty when there are no videos. Both
		// cases show the message and leave mLocalAdapter null.
		if(result != null && result.size() > 0){
			mLoading.setVisibility(View.GONE);
			ListView listView = (ListView)mView.findViewById(R.id.list);
			mLocalAdapter = new LocalAdapter(mContext, result);
			listView.setAdapter(mLocalAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					VideoData video = (VideoData)parent.getItemAtPosition(position);
					Intent mIntent = new Intent();
					mIntent.putExtra("media_location", SkyDSPMediaType.LOCAL);
					mIntent.putExtra("file_path", video.url);
					mIntent.putExtra("display_name", video.tittle);
					String addr = "";
					InetAddress ia = CommonUtil.getLocaleAddress(mContext);
					if (ia != null) {
						addr = ia.getHostAddress();
					}
					mIntent.putExtra("real_url", video.getURI(addr));
				}
			});
			listView.setOnScrollListener(listScroll);
		} else {
			loadBar.setVisibility(View.GONE);
			loadText.setText("本地无视频！");
		}
	}

	private boolean isScroll = false;

	private AbsListView.OnScrollListener listScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Thumbnails don't start loading while scrolling. On idle, notifyDataSetChanged
			// rebinds the visible rows so getView can start loads for them.
			if(scrollState == SCROLL_STATE_IDLE){
				isScroll = false;
				mLocalAdapter.notifyDataSetChanged();
			}else{
				isScroll = true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	class MediaHolder {		
		public TextView mediaTitle;
		public TextView mediaSize;
		public TextView mediaDuration;
		public ImageView mediaThumb;
		public LinearLayout pushLayout;
	}
	private class LocalAdapter extends BaseAdapter {
		private Context mContext;
		private List<VideoData> list;
		private int mSelectedItem = -1;//选中的项

		public LocalAdapter(Context context, List<VideoData> list) {
			mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedItem(int item){
			mSelectedItem = item;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For a recycled row this holder is replaced by the one stored in the view's tag. Only
			// a newly inflated row does the findViewById lookups.
			MediaHolder holder = new MediaHolder();;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_setting_browse_item, null);
				holder.mediaTitle = (TextView) convertView.findViewById(R.id.filename);
				holder.mediaSize = (TextView) convertView.findViewById(R.id.size);
				holder.mediaDuration = (TextView) convertView.findViewById(R.id.time);
				holder.mediaThumb = (ImageView) convertView.findViewById(R.id.thumb);
				holder.pushLayout = (LinearLayout) convertView.findViewById(R.id.push_media);
				convertView.setTag(holder);
			} else {
				holder = (MediaHolder) convertView.getTag();
			}
			final VideoData video = list.get(position);
			holder.mediaTitle.setText(video.tittle);
			holder.mediaSize.setText(UtilClass.computeLength(video.size));
			holder.mediaDuration.setText(UtilClass.millisTimeToDotFormat(video.duration, false, false));

			// Each bind sets a new listener that captures this row's video. video.position equals
			// the adapter position because searchVideo numbered the rows in order.
			holder.pushLayout.setOnClickListener(new View.OnClickListener() {  //push
				@Override
				public void onClick(View v) {
					playMovie(video.position);
					LocalMedioPageAdapter.musicTask.mAutoFlag = false;
					play_pause.setImageResource(R.drawable.pause_);
					isPlay = true;
				}
			});

			// Highlights only the row last passed to setSelectedItem by playMovie.
			if(mSelectedItem == position){
				holder.mediaTitle.setTextColor(mContext.getResources().getColor(R.color.title_blue));
			}else{
				holder.mediaTitle.setTextColor(mContext.getResources().getColor(R.color.color_H));
			}
			// A cached, still-live bitmap ends the bind early, without starting a task.
			SoftReference<Bitmap> softBm = mThumbnails.get(idPrefix + video.id);
			if(softBm != null){
				Bitmap bm = softBm.get();
				if(bm != null){              //软引用Bitmap存在
					holder.mediaThumb.setImageBitmap(bm);
					return convertView;
				}
			}

			holder.mediaThumb.setImageBitmap(defaultBitmap);
			//启动加载缩略图线程
			if(!isScroll && !loadingItem.contains(video.id)){ //不在滑动过程中且尚未在加载时才去加载
				loadingItem.add(video.id);
				new ThumbnailTask().execute(video.id);
			}
			return convertView;
		}

	}

	private class ThumbnailTask extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Long... params) {
			long id = params[0];
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			boolean bmChanged = false;
			// Fetches the small MICRO_KIND thumbnail from MediaStore for this video id.
			Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
					id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
			if(bm != null){
				mThumbnails.put(idPrefix + id, new SoftReference<Bitmap>(bm));
				bmChanged = true;
			}else{//如果没有缩略图则放入默认的图片,避免重复去加载
				// Caching the placeholder means later binds find a live entry and stop retrying
				// this id.
				mThumbnails.put(idPrefix + id, new SoftReference<Bitmap>(defaultBitmap));
			}

			// id is a primitive long, which cannot narrow to the int index overload, so this boxes
			// it and removes by value.
			loadingItem.remove(id);
			return bmChanged;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Refreshes only when a real bitmap was added and the list is idle; if it is
			// scrolling, the idle callback refreshes instead.
			if(result && !isScroll && mLocalAdapter != null){ //如果产生新的可用的缩略图则刷新列表
				mLocalAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Returns an empty string when no local address is found, and that string then goes into the
	 * URI.
	 */
	public String getAddr(){
		String addr = "";
		InetAddress ia = CommonUtil.getLocaleAddress(mContext);
		if (ia != null) {
			addr = ia.getHostAddress();
		}
		return addr;
	}

	public List<VideoData> searchVideo(Context ctx, String keyword) {
		List<VideoData> videoList = null;
		// Columns are read back by name with getColumnIndex, so this order is not relied on.
		String[] projection = { MediaStore.Video.Media._ID, // 0
				MediaStore.Video.Media.DATA, // 1
				MediaStore.Video.Media.TITLE,// 2
				MediaStore.Video.Media.DURATION,// 3
				MediaStore.Video.Media.SIZE,// 4
				MediaStore.Video.Media.MIME_TYPE,// 5
				MediaStore.Video.Media.RESOLUTION// 6
		};
		// Sorted by date_added descending, so the newest video is at index 0.
		Cursor cursor = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added desc");
		if (cursor != null) {
			videoList = new ArrayList<VideoData>();
			while (cursor.moveToNext()) {
				VideoData video = new VideoData(true);
				video.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				video.url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				video.tittle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
				video.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
				video.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
				video.resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
				// Sequential numbering makes position equal to the list index, which playMovie and
				// mPosition rely on.
				video.position = videoList.size();
				videoList.add(video);
			}
			if (null != cursor) {
				cursor.close();
			}
			// mList is replaced only when the query returned a cursor, and it then shares the list
			// passed to the adapter.
			mList = videoList;
		}
		return videoList;
	}


	private void pushSucceed() {
	}
	/**
	 * The Handler binds to the calling thread's looper. After 4000 ms the popup is dismissed if it
	 * is still showing.
	 */
	private void autoHidePopup(){
		Handler handler = new Handler();  
		handler.postDelayed(new Runnable() {  
			public void run() {  
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}  
		}, 4000); 
	}
	private void pushFail(VideoData video) {
	}
	/**
	 * Dismisses the popup if one exists and is still showing.
	 */
	public void onDestroy() {
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
}

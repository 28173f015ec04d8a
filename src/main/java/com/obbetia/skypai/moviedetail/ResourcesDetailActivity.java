/*
 * Shows the detail page for one media resource, whose id arrives in the "ID" intent extra.
 * onCreate and onNewIntent read the extras and call init, which wires the header buttons and
 * starts ShowSourceDetailAsyncTask to fetch the Media off the main thread. When the fetch
 * succeeds, the result is stored in mMedia and then the header, the tabs and the view pager are
 * built, in that order; when it fails the activity finishes. The RadioGroup tabs and the ViewPager
 * keep each other in step through mCurrentPage, and the favourite state lives in a
 * content-provider row keyed by Id.
 */
package com.obbetia.skypai.moviedetail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.skyclientcenter.homepage.MDSries;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiApplication;
import com.obbetia.skypai.mainpage.SkyMainPageActivity;
import com.obbetia.skypai.mainpage.WebActivity;
import com.obbetia.skypai.moviedetail.adapter.MovieDetailAdapter;
import com.obbetia.skypai.provider.DataBaseUtil;
import com.obbetia.skypai.provider.DataBaseUtil.CollectionData;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.resource.Media;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ResourcesDetailActivity extends Activity implements
		OnClickListener {

	private ImageView mBackButton;
	private ImageView mRemoteButton;
	private TextView head_title;

	private ViewPager mViewPager = null;
	private RadioGroup mTabs;
	private MovieDetailAdapter mAdapter;
	/**
	 * Index of the page now shown, shared by both listeners; comparing against it lets
	 * onCheckedChanged skip setCurrentItem when the check was caused by a swipe, so the two
	 * listeners do not drive each other in a loop.
	 */
	private int mCurrentPage = 0;

	private ImageView thumb;
	private LinearLayout collection;
	private TextView title;
	private TextView year;
	private TextView type;
	private TextView source;
	private TextView play;

	private Media mMedia;
	private Activity mContext;
	private TextView popuResultText;

	private ContentResolver mResolver;
	/**
	 * Only the row count of queries with these columns is read; the same column names are the keys
	 * written by setCollection.
	 */
	private final String[] projection = { "Id", "thumb", "title", "actor",
			"score" };
	/**
	 * Selection with one placeholder, always bound to mID.
	 */
	private final String where = "Id=?";

	private String mID;
	private String mFrom;
	private ImageView collection_icon;
	private String mHotKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("totem", "onCreate");
		mContext = ResourcesDetailActivity.this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resource_detail_layout);

		Intent intent = getIntent();
		mID = intent.getStringExtra("ID");
		mFrom = intent.getStringExtra("FROM");
		mHotKey = intent.getStringExtra("HOTKEY");

		init();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("totem", "onNewIntent");
		// Only the id is refreshed here; mFrom and mHotKey keep the values from the intent that
		// created the activity, and the search logging after the fetch uses those.
		mID = intent.getStringExtra("ID");

		init();
	}

	/**
	 * Called from both onCreate and onNewIntent; each call starts a new fetch, and the detail
	 * views are rebuilt only when that fetch completes.
	 */
	private void init() {
		Log.i("totem", "mID=" + mID);
		mRemoteButton = (ImageView) findViewById(R.id.remote);
		mBackButton = (ImageView) findViewById(R.id.back);
		head_title = (TextView) findViewById(R.id.head_title);

		popuResultText = (TextView) findViewById(R.id.popuResultText);

		mRemoteButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);

		new ShowSourceDetailAsyncTask().execute(mID);

	}

	/**
	 * On the first run mViewPager is still null here; checking child 0 fires onCheckedChanged,
	 * which skips setCurrentItem only because index 0 equals the initial mCurrentPage of 0.
	 */
	private void initTabs() {
		mTabs = (RadioGroup) findViewById(R.id.tabs);
		((RadioButton) mTabs.findViewById(R.id.radio1)).setText(
				R.string.detail);
		((RadioButton) mTabs.findViewById(R.id.radio2))
				.setText(R.string.series);
		((RadioButton) mTabs.findViewById(R.id.radio3))
				.setText(R.string.recommended);

		mTabs.setOnCheckedChangeListener(mOnCheckedChangedListener);
		((RadioButton) mTabs.getChildAt(0)).setChecked(true);
	}

	private OnCheckedChangeListener mOnCheckedChangedListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked id to its position, e.g. radio2 is child 1, so page 1 is shown.
			View radioButton = findViewById(checkedId);
			int index = group.indexOfChild(radioButton);
			if (index != mCurrentPage) {
				mViewPager.setCurrentItem(index);
			}
			mCurrentPage = index;
		}
	};

	private void initDetailInfo(Media media) {
		play = (TextView) findViewById(R.id.play);
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("totem", "play");
				// Acts only when at least one source exists; the first source's url goes both into
				// MDSries' static fields and into the extras given to WebActivity.
				if (mMedia.sources != null && !mMedia.sources.isEmpty()){
					MDSries.mTitle = mMedia.title;
					MDSries.mID = mMedia.id;
					MDSries.mURL = mMedia.sources.get(0).url;
					MDSries.mSource = mMedia.source_name;
					Intent intent = new Intent();
		    		intent.putExtra("url", mMedia.sources.get(0).url);
		    		intent.putExtra("rsName", mMedia.source_name);
		    		intent.setClass(mContext, WebActivity.class);
		    		mContext.startActivity(intent);
				}
			}
		});

		collection = (LinearLayout) findViewById(R.id.collection);
		collection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCollection();
			}
		});

		thumb = (ImageView) findViewById(R.id.thumb);
		collection_icon = (ImageView) findViewById(R.id.collection_icon);
		mResolver = mContext.getContentResolver();

		String[] where_value = { String.valueOf(mID) };

		// Runs on the UI thread; a count of 0 means no saved row with this Id, so the icon shows
		// as not collected.
		Cursor c = mResolver.query(CollectionData.CONTENT_URI, projection,
				where, where_value, null);
		if (c.getCount() == 0) {
			collection_icon.setImageResource(R.drawable.collection_off);
		} else {
			collection_icon.setImageResource(R.drawable.collection_on);
		}

		c.close();

		title = (TextView) findViewById(R.id.title);
		year = (TextView) findViewById(R.id.year);
		type = (TextView) findViewById(R.id.type);
		source = (TextView) findViewById(R.id.source);

		// The thumbnail loads in the background, so the text below is filled in first and the
		// image appears later.
		new GetIcon(media, thumb).execute();

		title.setText(media.title);
		// Each label is a string resource followed by the raw value, e.g. the year resource text
		// plus media.year.
		year.setText(getResources().getString(R.string.year) + media.year);
		type.setText(getResources().getString(R.string.type) + media.classfication);
		source.setText(getResources().getString(R.string.source) + media.source);
	}

	private class GetIcon extends AsyncTask<Void, Void, Void> {

		private Bitmap bm = null;
		private Media media;
		private ImageView mImageView;

		public GetIcon(Media media, ImageView imageView) {
			this.media = media;
			mImageView = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; the result is kept in bm for onPostExecute, which runs on
			// the UI thread.
			bm = loadbitmapFromUrl(media.thumb);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On a failed load the ImageView keeps whatever image it already had.
			if (bm != null)
				mImageView.setImageBitmap(bm);
		}

	}

	/**
	 * Toggles the favourite by querying the provider again rather than keeping a flag: with no
	 * row, a row with Id, title, thumb, actor and score is inserted; otherwise every row with this
	 * Id is deleted. Relies on mResolver and mMedia set during initDetailInfo.
	 */
	private void setCollection() {
		String[] where_value = { String.valueOf(mID) };

		Cursor c = mResolver.query(CollectionData.CONTENT_URI, projection,
				where, where_value, null);
		if (c.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("Id", mID);
			values.put("title", mMedia.title);
			values.put("thumb", mMedia.thumb);
			values.put("actor", mMedia.actor);
			values.put("score", mMedia.score);
			mResolver.insert(DataBaseUtil.CollectionData.CONTENT_URI, values);
			collection_icon.setImageResource(R.drawable.collection_on);
		} else {
			mResolver.delete(DataBaseUtil.CollectionData.CONTENT_URI, where,
					where_value);
			collection_icon.setImageResource(R.drawable.collection_off);
		}

		c.close();

	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.content);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The adapter is built from mMedia, so this must run after the fetch has set it.
		mAdapter = new MovieDetailAdapter(mContext, mMedia);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// mCurrentPage is updated before the check, so onCheckedChanged sees an equal index
			// and does not move the pager again.
			mCurrentPage = position;
			((RadioButton) mTabs.getChildAt(position)).setChecked(true);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties a static map owned by SkyMainPageActivity whenever this page is destroyed.
		SkyMainPageActivity.detailRecommendMap.clear();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each level is checked because the adapter and its recommendation grid exist only after
		// the fetch has finished; on a later resume the grid is refreshed.
		if(mAdapter != null)
			if(mAdapter.mMDRecommend != null)
				if(mAdapter.mMDRecommend.mGridViewAdapter != null)
					mAdapter.mMDRecommend.mGridViewAdapter.notifyDataSetChanged();
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 closes the page; returning false lets the Handler's own handleMessage run
			// as well.
			case 0:
				finish();
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.remote:
			// The remote button only logs.
			Log.i("totem", "remote");
			break;
		}
	}

	private class ShowSourceDetailAsyncTask extends AsyncTask<String, Void, Media> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Media doInBackground(String... param) {
			String id = param[0];
			Media detail = null;
			try {
				// Any exception from the web call is printed and leaves detail null, which makes
				// onPostExecute finish the activity.
				WebComplexFactory factory = WebComplexFactory
						.getInstance(EntryPointEnum.tvos);
				Resource<Media> resource = factory.getClassInstance(Resource.class, Media.class);
				detail = resource.showSource(id ,"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (detail == null) {
				detail = null;
			}
			return detail;
		}

		// 单个资源信息数据回来
		@Override
		protected void onPostExecute(Media result) {
			super.onPostExecute(result);
			// mMedia must be assigned first because the play and collection listeners and the
			// pager adapter all read it.
			if (result != null) {
				mMedia = result;
				initDetailInfo(mMedia);

		    	initTabs();
				initViewPager();
				// Search results are logged only when the page was opened with FROM equal to
				// "Search".
				if(mFrom != null && mFrom.equals("Search")) {
					LogSubmitUtil.BJSearchResult(SkyPaiApplication.phoneUuid, mHotKey, mMedia.title, mMedia.source_name, mMedia.url);
				}
			} else {
				finish();
			}
		}
	}

	public static Bitmap loadbitmapFromUrl(String url) {
		InputStream inputStream = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 200x300 thumbnail needs
		// 120,000 bytes rather than 240,000.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Lets the system reclaim the decoded pixels under memory pressure and re-decode them from
		// the shared input.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		try {
			URL imageUrl = new URL(url);
			inputStream = (InputStream) imageUrl.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap b = BitmapFactory.decodeStream(inputStream, null, opt);
		try {
			// The stream is closed after decoding, whether or not decoding produced a bitmap.
			if (inputStream != null) inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * mIsCollect is the favourite state used by collectOrUncollect; mCollectThread is the last
	 * worker it started.
	 */
	private boolean mIsCollect = false;
	private CollectThread mCollectThread = null;


	private void collectOrUncollect() {
		// A new worker starts only when no earlier one is running; otherwise the request is
		// dropped but the icon is still redrawn from the unchanged mIsCollect.
		if (mCollectThread == null || !mCollectThread.isRunning()) {
			if (mIsCollect) {
				mIsCollect = false;
				// These rows are matched by webUrl, unlike setCollection, which matches by Id.
				mCollectThread = new CollectThread(CollectThread.UN_COLLECT, mMedia.url,
						mMedia.title, "rsName", this.getContentResolver());
				mCollectThread.start();
			} else {
				mIsCollect = true;
				mCollectThread = new CollectThread(CollectThread.COLLECT, mMedia.url,
						mMedia.title, "rsName", this.getContentResolver());
				mCollectThread.start();
			}
		}
		changeCollectState();
	}

	private void changeCollectState() {
		// Collected shows the "on" icon and not collected shows the "off" icon.
		if (mIsCollect) {
			cannotCollect();
		} else {
			canCollect();
		}
	}

	private void canCollect() {
		collection_icon.setImageResource(R.drawable.collection_off);
	}

	private void cannotCollect() {
		collection_icon.setImageResource(R.drawable.collection_on);
	}

	/**
	 * One-shot worker that adds or removes a favourite row away from the UI thread.
	 */
	private class CollectThread extends Thread {

		public static final int COLLECT = 0;
		public static final int UN_COLLECT = 1;

		/**
		 * Starts as true at construction, so a worker that has been built but not yet started
		 * already counts as running.
		 */
		private boolean isRunning = true;
		private final int mType;
		private final String mUrl;
		private final String mTitle;
		private final String mRs;
		private final ContentResolver mContentResolver;

		public CollectThread(int type, String url, String title, String rs,
				ContentResolver contentResolver) {
			this.mType = type;
			this.mUrl = url;
			this.mTitle = title;
			this.mRs = rs;
			this.mContentResolver = contentResolver;
		}

		@Override
		public void run() {
			// COLLECT inserts source, title and webUrl; UN_COLLECT deletes every row whose webUrl
			// matches.
			switch (mType) {
			case COLLECT:
				ContentValues values = new ContentValues();
				values.put("source", mRs);
				values.put("title", mTitle);
				values.put("webUrl", mUrl);
				mContentResolver.insert(CollectionData.CONTENT_URI, values);
				break;
			case UN_COLLECT:
				mContentResolver.delete(CollectionData.CONTENT_URI,
						"webUrl=?", new String[] { mUrl });
				break;
			}
			// Cleared only after the provider call returns, which lets collectOrUncollect start
			// the next worker.
			isRunning = false;
		}

		public boolean isRunning() {
			return isRunning;
		}
	}

}

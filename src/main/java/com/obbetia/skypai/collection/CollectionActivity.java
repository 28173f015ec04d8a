/*
 * Lists the media collection stored in a content provider and opens a detail screen when a row is
 * tapped. It also offers an edit mode in which rows are marked and then removed. resultList is
 * shared with the adapter, so each change to it is followed by notifyDataSetChanged. Emptying the
 * collection clears the provider and then runs a chain of background tasks: delete the online and
 * local web collections, reload the local list into webList, fetch the online list, merge it with
 * webList and write the merge back. Thumbnails load in the background and are cached in
 * SkyMainPageActivity.mCollectionCache by title until this activity is destroyed.
 */
package com.obbetia.skypai.collection;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.util.UtilClass;
import com.obbetia.skyclientcenter.util.WebCollectUtil;
import com.obbetia.skypai.R;
import com.obbetia.skypai.mainpage.SkyMainPageActivity;
import com.obbetia.skypai.moviedetail.ResourcesDetailActivity;
import com.obbetia.skypai.provider.DataBaseUtil;
import com.obbetia.webSDK.webservice.resource.Media;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CollectionActivity extends Activity implements View.OnClickListener {
	private Activity mContext;
	private ImageView back, remote;
	private TextView head_title;
	private TextView cancel, empty, delete;
	private ListView resultListView;
	private TextView empty_view;//顶部结果总数&异常提示
	private CollectionAdapter resultAdapter;
	private TextView popuResultText;
	/**
	 * This is the same list object the adapter renders; it is loaded once in initResultList and
	 * shrunk by the delete actions.
	 */
	private List<CollectionMedia> resultList = new ArrayList<CollectionMedia>();
	/**
	 * When true, tapping a row toggles its delete mark instead of opening details, and each row
	 * shows its delete icon.
	 */
	private boolean isEditState = false;
	private ContentResolver mResolver;
	/**
	 * These column names must match the ones read back in initResultList.
	 */
	private final String[] projection = {"Id", "thumb", "title", "actor", "score"};
	
	/**
	 * GetCollectWebAsyncTask fills this field and GetOnlineCollectWeb reads it, so it must be
	 * loaded before the online merge runs.
	 */
	private List<Web> webList;
	/* @see android.app.Activity#onCreate(android.os.Bundle) */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection_list_layout);
		init();
	}
	
	private void init() {
		popuResultText = (TextView) findViewById(R.id.popuResultText);
		delete = (TextView)findViewById(R.id.delete);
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
		empty_view = (TextView) findViewById(R.id.empty_view);
		// The empty_view text stands in for the list whenever the adapter has no rows.
		resultListView.setEmptyView(empty_view);
		
		// Rows are loaded before the adapter is created; the adapter keeps this same list
		// reference.
		initResultList();
		
		resultAdapter = new CollectionAdapter(mContext, resultList);
		resultListView.setAdapter(resultAdapter);
		
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode, row clicks are handled by the listener that getView attaches to
				// each row.
				if (!isEditState) {
					Intent intent = new Intent(CollectionActivity.this, ResourcesDetailActivity.class);
					intent.putExtra("ID", resultList.get(position).media.id);
					startActivity(intent);
				}
			}
		});
	}
	
	private void initResultList() {
		mResolver = mContext.getContentResolver();
		// A null selection returns every stored row.
		Cursor cursor = mResolver.query(DataBaseUtil.CollectionData.CONTENT_URI, projection, null, null, null);
		while(cursor != null && cursor.moveToNext()) {
			CollectionMedia collectionMedia = new CollectionMedia();
			Media media = new Media();
			media.id = cursor.getString(cursor.getColumnIndex("Id"));
			media.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
			media.actor = cursor.getString(cursor.getColumnIndex("actor"));
			media.title = cursor.getString(cursor.getColumnIndex("title"));
			media.score = cursor.getString(cursor.getColumnIndex("score"));
			collectionMedia.media = media;
			// -1 means the row has never been toggled. The row toggle sets 0 for marked and 1 for
			// unmarked, and only rows with 0 are deleted.
			collectionMedia.flag = -1;
			if (resultList != null) {
				resultList.add(collectionMedia);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.delete:
			// Redrawing makes getView show the delete icons and attach the toggle listener to each
			// row.
			isEditState = true;
			resultAdapter.notifyDataSetChanged();
			delete.setVisibility(View.GONE);
			remote.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel:
			delete.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			isEditState = false;
			// Leaving edit mode through cancel is what deletes the rows marked with flag 0.
			deleteCollectionList();
			break;
		case R.id.empty:
			delete.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			isEditState = false;
			// Every provider row is cleared first, then the in-memory list, and only after that do
			// the online and web deletions start.
			mResolver.delete(DataBaseUtil.CollectionData.CONTENT_URI, null, null);
			resultList.clear();
			resultAdapter.notifyDataSetChanged();
			deleteAll();
			break;
		}
	}
	
	private void deleteCollectionList() {
		// j counts the rows removed so far, so i - j is the current index of original item i in
		// the shrinking list. Example with flags [0, -1, 0]: at i=0, index 0 is removed and j
		// becomes 1; at i=1, index 0 is checked and kept; at i=2, index 1 is removed and j becomes
		// 2, leaving one row.
		int j = 0;
		int size = resultList.size();
		for (int i = 0; i < size && i - j < resultList.size(); i++) {
			if (resultList.get(i - j).flag == 0) {
				mResolver.delete(DataBaseUtil.CollectionData.CONTENT_URI, "Id= ?",
						new String[]{resultList.get(i - j).media.id});
				resultList.remove(i - j);
				j++;
			}
			// This runs on every loop pass, so the list redraws after each check, not only at the
			// end.
			resultAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared thumbnail cache, so the next visit downloads the images again.
		SkyMainPageActivity.mCollectionCache.clear();
	}
	
	/**
	 * 从线上获取收藏的资源
	 */
	public void getOnlineCollect() {
		// 判断版本，区分3.0以上和以下，以实现并行计算。
		if (UtilClass.getAndroidSDKVersion() >= 11) {
			// Each call creates a new cached thread pool for this one task.
			new GetOnlineCollectWeb().executeOnExecutor(
					Executors.newCachedThreadPool());
		} else {
			new GetOnlineCollectWeb().execute();
		}
	}
	
	protected void deleteAll() {
		AsyncTask<Void, Void, Boolean> ayncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// The result of the online delete is ignored; only a true result from the local
				// delete goes on to reload webList.
				WebCollectUtil.deleteOnlineAllCollectData(SkyUserDomain.getInstance(mContext).openId);
				return WebCollectUtil.deleteAllCollectData(mContext);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// 判断版本，区分3.0以上和以下，以实现并行计算。
					if (UtilClass.getAndroidSDKVersion() >= 11) {
						new GetCollectWebAsyncTask().executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						new GetCollectWebAsyncTask().execute();
					}
				}
			}
		};

		// 判断版本，区分3.0以上和以下，以实现并行计算。
		if (UtilClass.getAndroidSDKVersion() >= 11) {
			ayncTask.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			ayncTask.execute();
		}
	}
	
	/**
	 *AsyncTask获取离线收藏的资源
	 * 
	 */
	private class GetCollectWebAsyncTask extends
			AsyncTask<Void, Void, List<Web>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Web> doInBackground(Void... params) {
			// The list is also stored in the webList field, because GetOnlineCollectWeb reads it
			// from there rather than from this result.
			webList = WebCollectUtil.getCollectWeb(mContext);
			return webList;
		}

		@Override
		protected void onPostExecute(List<Web> result) {
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					Log.i("totem", "GetCollectWebAsyncTask->"
							+ result.get(i).getName());
				}
			}
			// The online fetch starts only here, after webList is set, and the merge depends on
			// that.
			getOnlineCollect();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Pairs a stored entry with its delete mark, which is -1, 0 or 1 as set in initResultList and
	 * the row toggle.
	 */
	private class CollectionMedia {
		Media media;
		int flag;
	}
	
	class CollectionAdapter extends BaseAdapter {
		private Context mContext;
		private List<CollectionMedia> mMediaList;

		public CollectionAdapter(Context mContext,
				List<CollectionMedia> mMediaList) {
			this.mContext = mContext;
			this.mMediaList = mMediaList;
		}

		@Override
		public int getCount() {
			return this.mMediaList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mMediaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call, so listeners and images are set afresh for each
			// position.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.collection_listitem_layout, null);
			final ImageView thumb = (ImageView) convertView
					.findViewById(R.id.thumb);
			TextView media_name = (TextView) convertView
					.findViewById(R.id.media_name);
			final ImageView history_delete = (ImageView) convertView.findViewById(R.id.history_delete);
			TextView actor = (TextView) convertView
					.findViewById(R.id.actor);
			TextView score = (TextView) convertView
					.findViewById(R.id.score);

			// 资源图片
			thumb.setImageResource(R.drawable.media_default_bg);
			// 资源信息
			final Media media = mMediaList.get(position).media;
			// 获取资源的图片
			if (media.thumb != null && !media.thumb.equals("")
					&& media.thumb.contains("http:")) {
				// The default image shows until a cached or downloaded thumbnail replaces it, and
				// only thumbs containing http: are fetched. The cache is keyed by title, so items
				// with the same title share one image.
				if (SkyMainPageActivity.mCollectionCache
						.containsKey(media.title)) {
					thumb.setImageDrawable(SkyMainPageActivity.mCollectionCache
							.get(media.title));
				} else {
					/**
					 * AsyncTask异步加载资源图片并缓存
					 * 
					 */
					AsyncTask<String, Void, Drawable> mLoadImageAsyncTask = new AsyncTask<String, Void, Drawable>() {

						@Override
						protected Drawable doInBackground(String... params) {
							Bitmap tmpBitmap = null;
							URL url;
							try {
								url = new URL(params[0]);
								InputStream in = url.openStream();
								tmpBitmap = BitmapFactory.decodeStream(in);
								in.close();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// If the download or decoding fails, tmpBitmap stays null, and that
							// empty drawable is still cached and shown.
							Resources res = mContext.getResources();
							Drawable bd = new BitmapDrawable(res, tmpBitmap);
							SkyMainPageActivity.mCollectionCache.put(
									media.title, bd);
							return bd;
						}

						@Override
						protected void onPostExecute(Drawable result) {
							thumb.setImageDrawable(result);
						}
					};
					mLoadImageAsyncTask.execute(media.thumb);
				}

			}
			// 资源名称
			media_name.setText(media.title);
			
			// actor and score must be non-null; an empty value shows 暂无 after the label.
			if (media.actor.length() != 0) {
			actor.setText(mContext.getResources().getString(R.string.actor) + media.actor);
			} else {
				actor.setText(mContext.getResources().getString(R.string.actor) 
						+ "暂无");
			}
			if (media.score.length() != 0) {
			score.setText(mContext.getResources().getString(R.string.score) + media.score + "分");
			} else {
				score.setText(mContext.getResources().getString(R.string.score) + "暂无");
			}

			if (isEditState) {
				history_delete.setVisibility(View.VISIBLE);
			} else {
				history_delete.setVisibility(View.GONE);
			}
			if (isEditState) {
				// Example: an untouched row (flag -1) tapped once gets flag 0 and the on icon, so
				// cancel will delete it. A second tap sets flag 1 and the off icon.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mMediaList.get(position).flag == 0) {
							history_delete.setImageResource(R.drawable.collection_delete_off);
							mMediaList.get(position).flag = 1;
						} else {
							history_delete.setImageResource(R.drawable.collection_delete_on);
							mMediaList.get(position).flag = 0;
						}
					}
				});
			}
			return convertView;
		}
	}
	
	private class GetOnlineCollectWeb extends AsyncTask<Void, Void, List<Web>> {

		@Override
		protected List<Web> doInBackground(Void... params) {
			SkyUserDomain user = SkyUserDomain.getInstance(mContext);
			// An empty or null online reply falls back to the local webList unchanged.
			List<Web> list = WebCollectUtil.getOnlineCollectList(user.openId,0,  Integer.MAX_VALUE);
			if (list == null || list.isEmpty()) {
				list = webList;
			} else {
				// With an empty local list, the online list is returned as it is and nothing is
				// written back.
				if (!webList.isEmpty()) {
					List<Web> reList = new ArrayList<Web>();
					// reList starts with the same Web objects as webList, so index j matches in
					// both lists and setHid changes the local entry itself.
					reList.addAll(webList);
					for (int i=0; i<list.size(); i++) {
						Web web = list.get(i);
						boolean isHold = false;
						// Example: local [A with url u1, B with url u2] and online [X with url u2
						// and hid 7, Y with url u3] give [A, B with hid 7, Y]. A local entry with
						// a null url never matches.
						for (int j=0; j<webList.size(); j++) {
							Web locatWeb = webList.get(j);
							if (locatWeb.getUrl() != null &&
									locatWeb.getUrl().equals(web.getUrl())) {
								isHold = true;
								Web reWeb = reList.get(j);
								reWeb.setHid(web.getHid());
								break;
							}
						}
						if (!isHold) {
							reList.add(web);
						}
					}
					list = reList;
					for (int i=0; i < list.size(); i++) {
						// Every merged entry is written back to local storage, including the ones
						// that came only from the online list.
						WebCollectUtil.updateCollectChannel(mContext, list.get(i));
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Web> result) {
			super.onPostExecute(result);
			// The result is only logged; the list on screen does not change.
			if (result != null && result.size() > 0) {
				for (int i=0; i<result.size(); i++) {
					Log.i("totem", "GetOnlineCollectWeb->" + result.get(i).getName());
				}
			}
		}

	}
}

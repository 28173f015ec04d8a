/*
 * Loads the media related to one item in the background and shows them as a list. Each row has a
 * thumbnail, title, actor, score and a collection toggle. init must run first: it binds the views,
 * gets the content resolver and starts ListRelationsAsyncTask, whose result either becomes the
 * adapter's list or leaves a no-results prompt in the empty view. Thumbnails are shared through
 * SkyMainPageActivity.detailRecommendMap, which GetIcon fills on a miss. The collection state of
 * each row is read from, and toggled in, the collection provider by Id. Tapping a row opens
 * ResourcesDetailActivity with the item's id as "ID".
 */
package com.obbetia.skypai.moviedetail.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skypai.R;
import com.obbetia.skypai.mainpage.SkyMainPageActivity;
import com.obbetia.skypai.moviedetail.ResourcesDetailActivity;
import com.obbetia.skypai.provider.DataBaseUtil;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.resource.Media;
import com.obbetia.webSDK.webservice.resource.Relation;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MDRecommend {

	/**
	 * Starts empty and is replaced, not filled, by the loaded result; the click listener and the
	 * adapter index the same list only because initGridView runs after the swap.
	 */
	private List<Media> mRecommendedResult = new ArrayList<Media>();
	private Activity mContext;
	private Media mMedia;
	/**
	 * Stays null until a non-empty result arrives; setCollection calls notifyDataSetChanged on it,
	 * and that call is reachable only from rows of a built adapter.
	 */
	public GridViewAdapter mGridViewAdapter;
	private ListView gridview;
	private TextView empty_view;
	private View view;
	private ContentResolver mResolver;
	/**
	 * Columns of the collection table; the same array and the "Id=?" selection in where serve both
	 * the row check in getView and the toggle in setCollection.
	 */
	private final String[] projection = { "Id",
										  "thumb",
										  "title",
										  "actor",
										  "score"};
	private final String where = "Id=?";

	public MDRecommend(Activity mContext, Media mMedia) {
		this.mContext = mContext;
		this.mMedia = mMedia;
	}

	/**
	 * Must run before anything else, because it sets mResolver and the views that later steps use.
	 * The empty view is attached before loading, so the list shows it until an adapter with items
	 * is set, and keeps it with the no-results prompt if the load returns nothing.
	 */
	public void init(View view) {
		this.view = view;
		mResolver = mContext.getContentResolver();
		gridview = (ListView) view.findViewById(R.id.gridview);
		empty_view = (TextView) view.findViewById(R.id.empty_view);
		gridview.setEmptyView(empty_view);
		new ListRelationsAsyncTask(mMedia.id).execute();
	}

	/**
	 * Called from onPostExecute after mRecommendedResult has been set, so the adapter wraps the
	 * loaded list.
	 */
	private void initGridView() {
		mGridViewAdapter = new GridViewAdapter(mContext, mRecommendedResult);
		gridview.setAdapter(mGridViewAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.i("totem", "ID:" + mRecommendedResult.get(position).id);
				Intent intent = new Intent();
				// The click position indexes mRecommendedResult directly, which matches the
				// adapter's positions since both refer to the same list.
				intent.putExtra("ID", mRecommendedResult.get(position).id);
				intent.setClass(mContext, ResourcesDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	public class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		private List<Media> list;

		public GridViewAdapter(Context mContext, List<Media> list ) {
			this.mContext = mContext;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new row rather than reusing convertView, and queries the collection
		 * table for that row's id.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.recommend_grid_item, null);
			ImageView mImage = (ImageView) view
					.findViewById(R.id.ItemImage);
			ImageView mCollectionIcon = (ImageView) view.findViewById(R.id.collection_icon);
			LinearLayout collection_layout = (LinearLayout) view.findViewById(R.id.collection_layout);
			TextView mTitle = (TextView) view.findViewById(R.id.title);
			TextView mActor = (TextView) view.findViewById(R.id.actor);
			TextView mScore = (TextView) view.findViewById(R.id.score);
			mTitle.setText(list.get(position).title);
			
			// Actor and score are checked by length, so an empty string shows the label with the
			// placeholder text instead of an empty value.
			if(list.get(position).actor.length()!=0)
			{
			mActor.setText("主演：" + list.get(position).actor);}
			else mActor.setText("主演：暂无");
			
			if(list.get(position).score.length()!=0)
			mScore.setText("评分：" + list.get(position).score);
			else mScore.setText("评分：暂无");
			
			// The default image is set first so the row shows it while GetIcon loads; a bitmap
			// cached in detailRecommendMap under the media id replaces it at once.
			mImage.setImageResource(R.drawable.media_default_bg);
			if(SkyMainPageActivity.detailRecommendMap.get(mRecommendedResult.get(position).id) != null)
				mImage.setImageBitmap(SkyMainPageActivity.detailRecommendMap.get(mRecommendedResult.get(position).id));
				else new GetIcon(list.get(position), mImage).execute();
				String[] collection_where_Args = { String.valueOf(list.get(position).id) };
				Cursor collectionCursor = mResolver.query(DataBaseUtil.CollectionData.CONTENT_URI , projection, where, collection_where_Args, null);
				// Zero matching rows means the item is not collected (off icon); any match means
				// on.
				if (collectionCursor.getCount() == 0) {
					mCollectionIcon.setImageResource(R.drawable.collection_off);
				} else {
					mCollectionIcon.setImageResource(R.drawable.collection_on);
				}
			collection_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is final and captured, so the click toggles the media of this row.
					setCollection(list.get(position));
				}
			});
			collectionCursor.close();
			return view;
		}
	}

	/**
	 * Toggle: if no row has this id, all five projection columns are inserted from the media;
	 * otherwise the rows with that id are deleted. notifyDataSetChanged then makes getView run
	 * again, so each row re-queries and the icon flips.
	 */
	private void setCollection(Media media) {
		String[] where_args = {String.valueOf(media.id) };
		Cursor collectionCursor = mResolver.query(DataBaseUtil.CollectionData.CONTENT_URI, projection, where, where_args, null);
			if (collectionCursor.getCount() == 0) {
				ContentValues collectionValues = new ContentValues();
				collectionValues.put("Id", media.id);
				collectionValues.put("title", media.title);
				collectionValues.put("thumb", media.thumb);
				collectionValues.put("actor", media.actor);
				collectionValues.put("score", media.score);
				mResolver.insert(DataBaseUtil.CollectionData.CONTENT_URI, collectionValues);
			} else {
				mResolver.delete(DataBaseUtil.CollectionData.CONTENT_URI, where, where_args);
			}
		collectionCursor.close();
		mGridViewAdapter.notifyDataSetChanged();
	}

	private class ListRelationsAsyncTask extends
			AsyncTask<Void, Void, List<Media>> {
		private String key;

		ListRelationsAsyncTask(String key) {
			this.key = key;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Media> doInBackground(Void... params) {
			List<Media> result = new ArrayList<Media>();
				try {
					// The condition is a JSON object with the single key id, e.g. key "42" gives
					// {"id":"42"}.
					String condition = "{\"id\":\"" + key + "\"}";
					WebComplexFactory sdkFactory = WebComplexFactory.getInstance(EntryPointEnum.tvos);
					Resource<Relation> relationResource = sdkFactory
							.getClassInstance(Resource.class, Relation.class);
					// Only the first relation's resources are parsed. If the list is empty or
					// parsing throws, the exception is caught and the result stays an empty list;
					// a relation without resources parses to null, made an empty list below.
					List<Relation> relations = relationResource.listRelations("0001", condition, Relation.ResourceType.media, 0, 30);
					result = SkyJSONUtil.getInstance().parseArray(
							relations.get(0).resources, Media.class);
				} catch (Exception e) {
					e.printStackTrace();
			}
				if (result == null) {
					result = new ArrayList<Media>();
				}
			return result;
		}

		@Override
		protected void onPostExecute(List<Media> result) {
			super.onPostExecute(result);
			// An empty result leaves no adapter set, so the ListView keeps showing empty_view, now
			// with the no-results prompt.
			if (result.size() == 0) {
				empty_view.setText(R.string.loadding_none_prompt);
			} else {
				mRecommendedResult = result;
				initGridView();
				mGridViewAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads one row's thumbnail: the download and cache write run in doInBackground, and the
	 * ImageView is set in onPostExecute on the UI thread.
	 */
	private class GetIcon extends AsyncTask<Void, Void, Void> {
		private Media media;
		private ImageView mImageView;
		private Bitmap bm = null;

		public GetIcon(Media media, ImageView iv) {
			this.media = media;
			this.mImageView = iv;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			bm = loadbitmapFromUrl(media.thumb);
			// Stores the bitmap even when loading gave null; getView treats a null entry as a
			// miss, so the next bind of that row fetches again.
			SkyMainPageActivity.detailRecommendMap.put(media.id, bm);		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a decoded bitmap replaces the default image; a failed load leaves the
			// placeholder.
			if(bm!=null)	
			mImageView.setImageBitmap(bm);
		}
	}

	/**
	 * Opens the URL with URL.getContent and decodes the stream with the options below. A malformed
	 * URL or an IO error is printed and leaves the stream null before decoding, and the method
	 * returns whatever decodeStream gives.
	 */
	public static Bitmap loadbitmapFromUrl(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel: a 200x300 thumbnail takes 120,000 bytes instead of
		// 240,000 with ARGB_8888.
		bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		try 
		{
			URL icon = new URL(url);
			in = (InputStream) icon.getContent();
        } catch (MalformedURLException e) 
        {
        	e.printStackTrace();
        } catch (IOException e) 
        {
            e.printStackTrace();
        }
		bitmap = BitmapFactory.decodeStream(in, null,bfOptions);
		try {
			// Closes the stream only if it was opened.
			if (in != null) in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	} 
}

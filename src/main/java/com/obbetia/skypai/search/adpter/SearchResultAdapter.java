/*
 * Binds a list of Media items to list rows, inflating one row layout per position and filling in a
 * thumbnail, title, actor line and score line. Thumbnails are looked up by title in the shared
 * SkyMainPageActivity.mSearchResultCache. On a miss, an AsyncTask downloads the thumb URL off the
 * UI thread, stores the resulting drawable under that title, and then sets it on the row's
 * ImageView.
 */
package com.obbetia.skypai.search.adpter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skypai.R;
import com.obbetia.skypai.mainpage.SkyMainPageActivity;
import com.obbetia.webSDK.webservice.resource.Media;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Keeps the caller's list reference, so getCount and getItem always read whatever that list holds
 * at the time of the call.
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context mContext;
	private List<Media> mMediaList;

	public SearchResultAdapter(Context context, List<Media> mediaList) {
		mContext = context;
		mMediaList = mediaList;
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
		// The id is the position itself, so the third row has id 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so the ImageView captured below belongs to this row
		// alone.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.media_listitem_layout, null);

		final ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
		TextView mediaName = (TextView) view.findViewById(R.id.media_name);
		TextView actor = (TextView) view.findViewById(R.id.actor);
		TextView score = (TextView) view.findViewById(R.id.score);

		final Media media = mMediaList.get(position);

		// Rows with a null or empty thumb URL start no download and keep the image the layout
		// provides.
		if (media.thumb != null && !media.thumb.equals("")) {
			// On a cache hit by title, the stored drawable is set right away and no task starts.
			if (SkyMainPageActivity.mSearchResultCache.containsKey(media.title)) {
				thumb.setImageDrawable(SkyMainPageActivity.mSearchResultCache.get(media.title));
			} else {
				// Download the thumbnail in the background and cache it by title
				AsyncTask<String, Void, Drawable> loadImageAsyncTask = new AsyncTask<String, Void, Drawable>() {

					@Override
					protected Drawable doInBackground(String... params) {
						// If the URL is malformed or opening or decoding fails, the exception is
						// only printed and tmpBitmap stays null; the drawable below is still built
						// from it and cached under the title.
						Bitmap tmpBitmap = null;
						try {
							URL thumbUrl = new URL(params[0]);
							InputStream in = thumbUrl.openStream();
							tmpBitmap = BitmapFactory.decodeStream(in);
							in.close();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						Resources res = mContext.getResources();
						Drawable bd = new BitmapDrawable(res, tmpBitmap);
						// The put happens on the worker thread before onPostExecute runs, so a
						// later getView for the same title finds the entry.
						SkyMainPageActivity.mSearchResultCache.put(media.title, bd);

						return bd;
					}

					// Runs on the UI thread after doInBackground returns, which is why the
					// ImageView is touched only here.
					protected void onPostExecute(Drawable result) {
						thumb.setImageDrawable(result);
					}
				};
				// The thumb URL reaches doInBackground as params[0].
				loadImageAsyncTask.execute(media.thumb);
			}
		}

		mediaName.setText(media.title);
		// The label comes from a string resource and the raw field is appended after it; the score
		// also gets a fixed one-character suffix.
		actor.setText(mContext.getResources().getString(R.string.actor)
				+ media.actor);
		score.setText(mContext.getResources().getString(R.string.score)
				+ media.score + "\u5206");

		return view;
	}

}

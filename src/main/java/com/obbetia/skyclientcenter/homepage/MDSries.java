/*
 * Loads a media item's episodes in the background and lays them out in two grids: one of ranges of
 * 25 episodes and one of the episodes in the selected range. init shows a loading prompt and
 * starts the task, whose onPostExecute calls initLayout on the UI thread only after mSriesList
 * holds a non-empty result. Picking a range switches the page that SeriesAdapter shows. Picking an
 * episode copies its details into the static fields and opens WebActivity with its URL and source
 * name.
 */
package com.obbetia.skyclientcenter.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skypai.R;
import com.obbetia.skypai.mainpage.WebActivity;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Media;
import com.obbetia.webSDK.webservice.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class MDSries {
	private Activity mContext;
	private Media mMedia;
	private View view;
	private ImageView line;
	private List<String> mTotalList;
	/**
	 * Holds the number of episodes on each page as a string, index for index with the labels in
	 * mTotalList.
	 */
	private List<String> mCurrSeriesList = new ArrayList<String>();
	private GridView total_grid,series_grid;
	private TotalAdapter mTotalAdapter;
	private SeriesAdapter mSeriesAdapter;
	private List<Media> mSriesList = new ArrayList<Media>() ;
	private TextView sries_prompt;
	/**
	 * These are static, so they keep the last picked episode across all instances of this class.
	 */
	public static String mURL,mSource,mTitle,mID;
	public static int mIndex,mCount;
	
	public MDSries(Activity mContext,Media media) {
		this.mContext = mContext;
		this.mMedia = media;
	}

	public void init(View view){
		sries_prompt = (TextView)view.findViewById(R.id.sries_prompt);
		sries_prompt.setText(R.string.loadding_prompt);
		// The order of the arguments matters: doInBackground reads the id as params[0] and the
		// source as params[1].
		new ListSegmentAsyncTask(view).execute(mMedia.id, mMedia.source);
	}
	
	/**
	 * Index of the range selected in total_grid; multiplied by 25, it gives the offset of that
	 * page in mSriesList.
	 */
	private int mCurrTotalIndex = 0;
	public void initLayout(View view){
		this.view = view;
		line = (ImageView)view.findViewById(R.id.line);
		total_grid = (GridView)view.findViewById(R.id.total_grid);
		series_grid = (GridView)view.findViewById(R.id.series_grid);
		// When sources is null, no adapters or listeners are set, and both grids stay empty.
		if(mMedia.sources != null){
			if(mSriesList.size() == 1){//如果只有一个就不显示
				total_grid.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			initTotalList();
			mTotalAdapter = new TotalAdapter(mTotalList);
			total_grid.setAdapter(mTotalAdapter);
			mSeriesAdapter = new SeriesAdapter();
			series_grid.setAdapter(mSeriesAdapter);
			
			series_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Maps the cell to the full list, e.g. range 1 and position 3 give 1*25+3 =
					// 28, the episode labeled 29.
					mIndex = mCurrTotalIndex * 25 + position;
					mTitle = mSriesList.get(mIndex).title;
					mID = mMedia.id;
					mURL = mSriesList.get(mIndex).url;
					mSource = mSriesList.get(mIndex).source_name;
					mSeriesAdapter.setSelectItem(position);
					Intent webActivity = new Intent();
					webActivity.putExtra("url", mSriesList.get(mIndex).url);
					webActivity.putExtra("rsName", mSriesList.get(mIndex).source_name);
					webActivity.setClass(mContext, WebActivity.class);
					
					mContext.startActivity(webActivity);
				}
			});
			total_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mTotalAdapter.setSelectItem(position);
					mCurrTotalIndex = position;
					// Redrawing the episode grid makes getCount and the labels follow the newly
					// selected range.
					mSeriesAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * Splits the episodes into pages of 25, e.g. a count of 60 gives labels "1-25", "26-50" and
	 * "51-60" with page sizes 25, 25 and 10. Both lists are appended to, so a second call would
	 * add duplicate pages.
	 */
	private void initTotalList() {
		
		final int count = mSriesList.size();
		mCount = count;
		Log.i("totem", "count="+count);
		mTotalList = new ArrayList<String>();
		for( int i = 0 ; i < count ; i ++ ) {
			if( i % 25 == 0 ) {
				if( count < (i/25+1)*25 ) {
					mTotalList.add( ""+(i+1)+"-"+count );
					mCurrSeriesList.add( ""+(count%25) );
				} else {
					mTotalList.add( ""+(i+1)+"-"+((i/25+1)*25) );
					mCurrSeriesList.add( ""+25 );
				}
			}
		}
	}
	
	/**
	 * selectItem starts at 0, so the first range is highlighted before any tap, matching
	 * mCurrTotalIndex.
	 */
	class TotalAdapter extends BaseAdapter {
		private TextView textView;
		private List<String> mList;
		private int selectItem;
		
		public TotalAdapter(List<String> result) {
			this.mList = result;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.total_gridview_item, null);
			}
			textView = (TextView) convertView.findViewById(R.id.textView);
			textView.setText(mList.get(position));
			if (selectItem == position) {
				textView.setBackgroundResource(R.drawable.detail_button_bg_);
			} else {
				textView.setBackgroundResource(R.drawable.blank);
			}
			return convertView;
		}

	}
	
	class SeriesAdapter extends BaseAdapter {
		private TextView textView;
		private int selectItem;

		@Override
		public int getCount() {
			// The stored page size is parsed back to a number, e.g. "10" for the last page of 60
			// episodes.
			return Integer.parseInt( mCurrSeriesList.get(mCurrTotalIndex) );
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.series_gridview_item, null);
			}
			textView = (TextView) convertView.findViewById(R.id.textView);
			// Labels are 1-based across all pages and padded to two digits below 10, e.g. position
			// 4 on page 0 shows "05", and position 0 on page 1 shows "26".
			int itemIndex = mCurrTotalIndex * 25 + position+1;
			if(itemIndex<10){
				textView.setText("0" + itemIndex);
			}else{
				textView.setText(String.valueOf(itemIndex));
			}
			if(selectItem==position){
				convertView.setBackgroundResource(R.drawable.sries_off);
				textView.setTextColor(Color.BLACK);
			}else{
				textView.setTextColor(Color.BLACK);
				convertView.setBackgroundResource(R.drawable.sries_off);
			}

			return convertView;
		}

	}
	
	
	/**
	 * Fetches the episode list off the UI thread and builds the grids when it returns.
	 */
	private class ListSegmentAsyncTask extends AsyncTask<String, Void, List<Media>> {
		View view;
		
		public ListSegmentAsyncTask(View view) {
			this.view = view;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Media> doInBackground(String... params) {
			List<Media> res = null;
			String id = params[0];
            String source = params[1];
            ResultList<Media> rl = null;
            try {
                WebComplexFactory sdk = WebComplexFactory.getInstance(EntryPointEnum.tvos);
                Resource service = sdk.getClassInstance(Resource.class, Media.class);
                // Any exception leaves rl null, so the task returns null and the "none" prompt is
                // shown.
                rl = service.listSegments(id, 0, 1000, source);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rl != null) {
                res = rl.result;
            }
			return res;
		}
		
		@Override
		protected void onPostExecute(List<Media> result) {
			super.onPostExecute(result);
			// Only a non-empty result replaces mSriesList and builds the grids; a null or empty
			// result keeps the prompt visible with the "none" text.
			if(result != null && result.size() > 0){
				mSriesList = result;
				initLayout(view);
				sries_prompt.setVisibility(View.GONE);
			}else{
				sries_prompt.setText(R.string.loadding_none_prompt);
			}
		}
		
	}
	
}

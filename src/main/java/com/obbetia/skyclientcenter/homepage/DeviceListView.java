/*
 * Shows a popup with a grid of numbered cells, one for each entry of the given media list. Each
 * show method opens the window and then slides the content in from the bottom, after an optional
 * delay set through setShowDelay. dismiss slides the content out and closes the window only when
 * that animation ends. Tapping a cell builds a VideoData from that list entry and logs its URL and
 * the metadata string derived from it.
 */
package com.obbetia.skyclientcenter.homepage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.api.resource.Media;
import com.obbetia.dlna.VideoData;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.skypai.R;

import java.util.List;

public class DeviceListView extends PopupWindow {

	private Context mContext;
	private View mView;
	private List<Media> list;
	private MDInfo mdInfo;
	GridviewAdapter mGridviewAdapter;
	/**
	 * Start offset in milliseconds for the slide-in animation; 0 starts it at once. It only takes
	 * effect if set before one of the show methods is called.
	 */
	long showDelay = 0;

	public DeviceListView(final Context context, Media listItem,
			List<Media> list, int vHeight, MDInfo mdInfo,DLNAService mService) {
		super(context);
		mContext = context;
		this.mdInfo = mdInfo;
		this.list = list;

		// The popup spans the full width, and its height follows its content.
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mView = LayoutInflater.from(mContext).inflate(R.layout.sereis_view,
				null);
		// The grid pane gets the caller's vHeight, so the grid has a fixed height whatever the
		// number of cells.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, vHeight);
		mView.findViewById(R.id.grid_pan).setLayoutParams(layoutParams);
		GridView gridView = (GridView) mView.findViewById(R.id.vedio_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("totem", "SereisView->onItemClick");
				// Builds playback data from the tapped entry; the returned metadata string is only
				// logged here.
				VideoData vedioData = new VideoData(false);
				vedioData.url = DeviceListView.this.list.get(position).Url;
				vedioData.tittle = DeviceListView.this.list.get(position).Title;
				vedioData.size = DeviceListView.this.list.get(position).Size;
				String CurrentURI = DeviceListView.this.list.get(position).Url;
				String CurrentURIMetaData = vedioData.getMediaData(CurrentURI);
				Log.i("totem", "SereisView->CurrentURI=" + CurrentURI);
				Log.i("totem", "SereisView->CurrentURIMetaData="
						+ CurrentURIMetaData);
			}
		});
		mGridviewAdapter = new GridviewAdapter();
		gridView.setAdapter(mGridviewAdapter);
		setContentView(mView);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// super runs first so the window and content view are attached before the animation
		// starts; the same order holds in both showAsDropDown overloads.
		contentViewAnimIn();
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		contentViewAnimIn();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		contentViewAnimIn();
	}

	public void setShowDelay(long delay) {
		showDelay = delay;
	}

	/**
	 * Loads a fresh slide-in animation each time and delays it by showDelay, e.g. 300 makes the
	 * content appear 300 ms after the window opens.
	 */
	private void contentViewAnimIn() {
		View contentView = getContentView();

		Animation animNormal = AnimationUtils.loadAnimation(
				contentView.getContext(), R.anim.from_bottom_in);
		animNormal.setStartOffset(showDelay);
		contentView.startAnimation(animNormal);
	}

	/**
	 * Defers the real close to the end of the slide-out animation, so the window stays on screen
	 * while it plays; without a content view there is nothing to animate and it closes at once.
	 */
	@Override
	public void dismiss() {

		View contentView = getContentView();
		if (null != contentView) {
			Animation animNormal = AnimationUtils.loadAnimation(
					contentView.getContext(), R.anim.from_bottom_out);

			contentView.startAnimation(animNormal);
			animNormal.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					DeviceListView.super.dismiss();
				}
			});
		} else {
			super.dismiss();
		}
	}

	class GridviewAdapter extends BaseAdapter {
		/**
		 * -1 means no cell is highlighted; setSelectItem redraws only when the position actually
		 * changes.
		 */
		private int selectPosition = -1;

		@Override
		public int getCount() {
			// A null list gives an empty grid rather than an exception.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectItem(int position) {
			if (position != selectPosition) {
				selectPosition = position;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid passes one and inflates a new cell only when
			// none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.detail_gridview_item, null);
			}
			TextView tx = (TextView) convertView.findViewById(R.id.textView);
			// The cell label is the 1-based position, e.g. position 0 shows "1", not the media
			// title.
			tx.setText(String.valueOf(position + 1));
			if (position == selectPosition) {
				tx.setTextColor(mContext.getResources().getColor(
						R.color.color_E));
			} else {
				tx.setTextColor(mContext.getResources().getColor(
						R.color.color_B));
			}
			return convertView;
		}

	}

	public void onResume() {
	}

}

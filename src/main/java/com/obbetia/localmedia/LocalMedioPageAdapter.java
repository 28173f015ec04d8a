/*
 * Supplies three pages, movie, picture and music, to a ViewPager. Each page is inflated on its
 * first instantiateItem and kept in a field for reuse. Each page also gets a browse AsyncTask,
 * started once, with the DLNAService fetched from SkyPaiActivity; the movie and picture tasks
 * share one thumbnail cache. onDestroy calls onDestroy on every started task and empties the
 * cache.
 */
package com.obbetia.localmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMedioPageAdapter extends PagerAdapter {

	private final int COUNT = 3;
	private Context mContext;
	private View movieView, pictureView, musicView;
	/**
	 * Thumbnail cache shared by the movie and picture tasks, whose thumbnail loads fill it from
	 * worker threads. Soft references let the garbage collector reclaim bitmaps under memory
	 * pressure.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mThumbnails = 
			new ConcurrentHashMap<String, SoftReference<Bitmap>>(30);
	
	private DLNAService mService;
	
	/**
	 * Static, so these hold the tasks of the most recently built movie and music pages across all
	 * adapter instances, unlike picTask.
	 */
	public static MovieBrowseAsyncTask movieTask;
	public static MusicBrowseAsyncTask musicTask;
	PictureBrowseAsyncTask picTask;

	public LocalMedioPageAdapter(Context vContext) {
		mContext=vContext;
		mService = SkyPaiActivity.getDlnaService();
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Positions 0, 1 and 2 map to movie, picture and music; the music page gets no thumbnail
		// cache.
		View vView=null;
		switch (position) {
		case 0:
			if (movieView == null) {
				movieView = LayoutInflater.from(mContext).inflate(R.layout.list_activity, null);
				movieTask = new MovieBrowseAsyncTask(mContext, (LinearLayout) movieView, mService, mThumbnails);
				movieTask.execute();
			}
			vView=movieView;
			break;
		case 1:
			if (pictureView == null) {
				pictureView = LayoutInflater.from(mContext).inflate(R.layout.list_activity_pic, null);
				picTask = new PictureBrowseAsyncTask(mContext, (LinearLayout) pictureView, mService, mThumbnails);
				picTask.execute();
			}
			vView=pictureView;
			break;
		case 2:
			if (musicView == null) {
				musicView = LayoutInflater.from(mContext).inflate(R.layout.list_activity, null);
				musicTask = new MusicBrowseAsyncTask(mContext, (LinearLayout) musicView, mService);
				musicTask.execute();
			}
			vView=musicView;
			break;
		default:
			break;
		}
		((ViewPager) container).addView(vView);
		return vView;
	}

    public void onDestroy() {
    	if(movieTask != null) {
    		movieTask.onDestroy();
    	}
	    if(picTask != null) {
	    	picTask.onDestroy();
	    }
	    if(musicTask != null) {
	    	musicTask.onDestroy();
	    }
	    // Drops all cached thumbnails once the tasks have been told to end.
	    mThumbnails.clear();
	}
}

/*
 * Serves a three-page ViewPager for one media item: details (MDInfo), series (MDSries) and
 * recommendations (MDRecommend). All three helpers are built in the constructor with the same
 * activity and media. A page's layout is inflated and its helper's init run only the first time
 * that position is instantiated, and later calls reuse the cached view. The page views themselves
 * are the page keys, compared by identity in isViewFromObject.
 */
package com.obbetia.skypai.moviedetail.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.obbetia.skyclientcenter.homepage.MDInfo;
import com.obbetia.skyclientcenter.homepage.MDSries;
import com.obbetia.skypai.R;
import com.obbetia.webSDK.webservice.resource.Media;

public class MovieDetailAdapter extends PagerAdapter {

	public MDRecommend mMDRecommend;
	/**
	 * Positions 0, 1 and 2 each have a case in instantiateItem.
	 */
	private static final int COUNT = 3;
	private Activity mContext;
	private Media mMedia;
	private View detailView;
	private View seriesView;
	private View recommendedView;
	private MDInfo mdInfo;
	private MDSries mdSries;

	public MovieDetailAdapter(Activity mContext, Media mMedia) {
		this.mContext = mContext;
		this.mMedia = mMedia;
		mdInfo = new MDInfo(mContext, mMedia);
		mdSries = new MDSries(mContext, mMedia);
		mMDRecommend = new MDRecommend(mContext, mMedia);
	}

	@Override
	public int getCount() {

		return COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * Removes the view from the pager but keeps the cached field, so a page instantiated again is
	 * re-added without re-inflating it or re-running init, and a load started by init is not
	 * repeated.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		switch (position) {
		case 0:
			if (detailView == null) {
				detailView = LayoutInflater.from(mContext).inflate(
						R.layout.ss_movie_detail, null);
				mdInfo.init(detailView);
			}

			view = detailView;
			break;

		case 1:
			if (seriesView == null) {
				seriesView = LayoutInflater.from(mContext).inflate(
						R.layout.ss_movie_series, null);
				mdSries.init(seriesView);

			}

			view = seriesView;
			break;

		case 2:
			if (recommendedView == null) {
				recommendedView = LayoutInflater.from(mContext).inflate(
						R.layout.ss_movie_recommendation, null);
				mMDRecommend.init(recommendedView);
			}
			view = recommendedView;
			break;

		default:
			break;
		}
		((ViewPager) container).addView(view);
		return view;
	}

	public void onDestroy() {

	}

}

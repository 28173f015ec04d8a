/*
 * Shows local video, picture and audio pages in a ViewPager driven by three radio tabs, keeping
 * tab and page in step both ways. A tab change moves the pager and a page change checks the tab.
 * Both broadcast com.localresource.page.change with the page index, and mCurrentPage stops each
 * direction from echoing into the other.
 */
package com.obbetia.localmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbetia.skypai.R;

public class LocalMedia extends Activity{

	private ViewPager mViewPager = null;
	private RadioGroup mTabs;
	private int mCurrentPage = 0;
	
	/**
	 * Set by onCreate; each instance releases its own in onDestroy.
	 */
	public LocalMedioPageAdapter mAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.local_medio);
		
		// Tabs are set up first because setCurrentItem in initViewPager can call onPageSelected,
		// which checks a tab.
		initTabs();
		initViewPager();
	}
	
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.content);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	
		mAdapter = new LocalMedioPageAdapter(LocalMedia.this);
	
		mViewPager.setAdapter(mAdapter);
		// Opens on the picture page, index 1.
		mViewPager.setCurrentItem(1);
	}
	
	private void initTabs() {
		mTabs=(RadioGroup) findViewById(R.id.tabs);
		
		RadioButton vButton = (RadioButton) mTabs.findViewById(R.id.radio1);
		vButton.setText(R.string.local_video);
		vButton = (RadioButton) mTabs.findViewById(R.id.radio2);
		vButton.setText(R.string.local_picture);
		vButton = (RadioButton) mTabs.findViewById(R.id.radio3);
		vButton.setText(R.string.local_audio);
		
		mTabs.setOnCheckedChangeListener(mOnCheckedChangedListener);
	}
	
	private void setCheckedItem(int item) {
		// Assumes the radio buttons are the group's direct children in page order. The
		// onCheckedChanged this fires finds tabId equal to mCurrentPage, so only this method
		// broadcasts.
		RadioButton rb = (RadioButton) mTabs.getChildAt(item);
		rb.setChecked(true);
		
		Intent intent = new Intent("com.localresource.page.change");
		intent.putExtra("item", item);
		sendBroadcast(intent);
	}
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangedListener = new RadioGroup.OnCheckedChangeListener () {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			View curRadioButton=LocalMedia.this.findViewById(checkId);
			int tabId=group.indexOfChild(curRadioButton);
			// Equal when the change came from onPageSelected, which has already moved the pager
			// and broadcast.
			if (tabId != mCurrentPage) {
				mViewPager.setCurrentItem(tabId);
				Intent intent = new Intent("com.localresource.page.change");
				intent.putExtra("item", tabId);
				sendBroadcast(intent);
			}
			mCurrentPage = tabId;
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPage = position;
			setCheckedItem(position);
		}

	}
	
	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			mAdapter.onDestroy();
		}
		super.onDestroy();        
	}
	
	
	/**
	 * Without a call to super, the activity does not finish here; instead it broadcasts SKY_BACK
	 * and sets the transition animation.
	 */
	@Override
	public void onBackPressed() {
		Intent back = new Intent("SKY_BACK");
		sendBroadcast(back);
		overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
	}
}

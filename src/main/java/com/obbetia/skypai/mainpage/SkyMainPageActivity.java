/*
 * Builds a main page with two parts: a three-column grid of web sites fetched from a web service,
 * and an endlessly looping poster carousel with one page per category. onCreate sets up the grid
 * and calls updateResources, which starts the site task and the category task. The category task
 * starts one poster download per category, and when every download has finished the dots and pager
 * are built and mHandler advances the carousel every 3000 ms until onDestroy. Connectivity and
 * LAST_RECORD broadcasts start a refetch, gated by isFetchingSites. Grid taps open WebActivity
 * through the parent activity or load an interstitial ad, and poster taps open
 * SpecialListActivity.
 */
package com.obbetia.skypai.mainpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;
import com.obbetia.skyclientcenter.util.CommonUtil;
import com.obbetia.skyclientcenter.util.LocalFilePhotoLoader;
import com.obbetia.skyclientcenter.util.StringUtils;
import com.obbetia.skyclientcenter.util.UtilClass;
import com.obbetia.skypai.R;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Category;
import com.obbetia.webSDK.webservice.resource.Resource;
import com.obbetia.webSDK.webservice.resource.WebSite;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkyMainPageActivity extends Activity
{

	/**
	 * These four maps are static, so they outlive any single instance of this activity and are
	 * reached through the class name.
	 */
	public static HashMap<String, Drawable> mSearchResultCache = new HashMap<String, Drawable>();
	public static Map<String,Bitmap> detailRecommendMap = new HashMap<String,Bitmap>();
	public static Map<String,Bitmap> specialResultMap = new HashMap<String,Bitmap>();
	public static HashMap<String, Drawable> mCollectionCache = new HashMap<String, Drawable>();

	private ViewPager mViewPager = null;
	private GridView appGridView;
	private MyAppAdapter appAdater;
	private Context mContext;
	private MyPagerAdapter mAdapter;
	private ImageView[] imageViews = null;
	private LocalFilePhotoLoader loader;
	private ImageView imageView;
	/**
	 * Set on the UI thread in GetWebsite.onPreExecute and cleared in its onPostExecute; mReceiver
	 * reads it to avoid starting a second site fetch while one is running.
	 */
	private boolean isFetchingSites=false;
	/**
	 * Backs the grid adapter. It is refilled in place and never reassigned, so MyAppAdapter always
	 * reads the current contents.
	 */
	private List<WebSite> webSites = new ArrayList<WebSite>();
	private InterstitialAd iad ;
	/**
	 * Marks entries built on the device rather than returned by the server. Their logo is a
	 * drawable resource name, not a URL.
	 */
	private final String LOCAL_EXTEND="local_extend";
	private final String LAST_RECORD_ID="last_record_id";
	/**
	 * Holds "last_url", read both when the last-visited entry is built and again when that entry
	 * is tapped.
	 */
	private SharedPreferences mSP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sky_mainpage);
		mContext = this;
		// The loader is given home_pic as its image resource for remote logos.
		loader=new LocalFilePhotoLoader(this, R.drawable.home_pic);
		mSP = getSharedPreferences("SP",Activity.MODE_PRIVATE);
		
		// The grid and its adapter must exist before updateResources, because
		// GetWebsite.onPostExecute calls appAdater.notifyDataSetChanged.
		initGridView();
		updateResources();

		IntentFilter filter = new IntentFilter();  
     	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
     	filter.addAction(StringUtils.LAST_RECORD); 
     	// Registered here and unregistered in onDestroy, so the receiver's lifetime matches the
     	// activity's.
     	registerReceiver(mReceiver, filter); 
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so Back does not finish this activity here; it only sends the
		// SKY_BACK broadcast for another component to handle.
		sendBroadcast(new Intent("SKY_BACK"));
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("totem", "CONNECTIVITY_ACTION flag="+isFetchingSites);
			// Rebuilds only while no site fetch is running: isFetchingSites is true from a fetch's start until
			// its result has been shown.
			if(webSites.size()==0&&!isFetchingSites&&intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				updateResources();
			}
			if(!isFetchingSites&&StringUtils.LAST_RECORD.equals(intent.getAction())){
				updateResources();
			}
		}
	};
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the self-reposting auto-scroll loop, which would otherwise keep calling
		// setCurrentItem on this activity's pager.
		mHandler.removeMessages(1);
		unregisterReceiver(mReceiver);
	}

	
	

	private void updateResources()
	{
		new GetWebsite().execute();
		// The string is passed to ListCategoryAsyncTask, which uses it as the first argument of
		// listCategorys.
		new ListCategoryAsyncTask().execute("10011");
		return;
	}

	private void initViewPager()
	{
		// viewpager
		mViewPager = (ViewPager) findViewById(R.id.adv_pager);
		mAdapter = new MyPagerAdapter();
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setAdapter(mAdapter);
		// getCount is Integer.MAX_VALUE, so starting at 50 leaves room to swipe backwards. Page 50
		// shows poster 50 % size, e.g. poster 2 when there are 3 posters.
		mViewPager.setCurrentItem(50);
	}

	private void initViewPagerPoint()
	{
		ViewGroup mPagerPoint = (ViewGroup) findViewById(R.id.viewGroup);
		// One dot per poster that has finished loading; this runs only once mPostersCache holds
		// all of them.
		imageViews = new ImageView[mPostersCache.size()];

		LinearLayout ssLayout = new LinearLayout(mContext);
		for (int i = 0; i < mPostersCache.size(); i++)
		{
			imageView = new ImageView(mContext);
			imageView.setPadding(UtilClass.dip2px(mContext, 4), UtilClass.dip2px(mContext, 2), 
					UtilClass.dip2px(mContext, 4), UtilClass.dip2px(mContext, 2));
			imageViews[i] = imageView;
			// mPostersIndex starts at -1, so on the first build no dot is highlighted until a page
			// is selected.
			if (i == mPostersIndex)
				imageViews[i].setImageResource(R.drawable.image_switch_2);
			else
				imageViews[i].setImageResource(R.drawable.image_switch_1);

			ssLayout.addView(imageViews[i]);
		}
		if (mPagerPoint != null)
		{
			mPagerPoint.removeAllViews();
			mPagerPoint.addView(ssLayout);
		}
		
		//一定时间后发送消息
		mHandler.removeMessages(1);
		// Removing pending messages first keeps only one auto-scroll chain running when posters
		// are reloaded.
		mHandler.sendEmptyMessageDelayed(1, 3000);
	}

	private void updateViewPagerPoint(int index)
	{
		mPostersIndex = index;
		for (int i = 0; i < mPostersCache.size(); i++)
		{
			// index is a pager position, not a poster index. With 3 posters, page 52 highlights
			// dot 52 % 3 = 1.
			if (i == index%mPostersCache.size())
			{
				imageViews[i].setImageResource(R.drawable.image_switch_2);
			} else
			{
				imageViews[i].setImageResource(R.drawable.image_switch_1);
			}
		}
	}

	private void initGridView()
	{
		appGridView = (GridView) findViewById(R.id.applist);
		appAdater = new MyAppAdapter();
		appGridView.setAdapter(appAdater);
		appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				WebSite appWebsite=(WebSite) parent.getItemAtPosition(position);
				if(appWebsite!=null){
					// SURPRISE is set only on the entry GetWebsite appends itself; server rows
					// with any extend are filtered out there.
					if("SURPRISE".equals(appWebsite.extend)){
						iad = new InterstitialAd(SkyMainPageActivity.this, "YOUR_APP_ID", "YOUR_POS_ID");
						iad.setAdListener(new InterstitialAdListener() {
						@Override
						public void onAdReceive() {
							Log.i("admsg:","Intertistial AD  ReadyToShow");
							// The ad is shown only once loading succeeds; onFail just logs, and
							// the tap has no other effect.
							iad.show(SkyMainPageActivity.this);
						}
						@Override
						public void onBack() {
							Log.i("admsg:","Intertistial AD Closed");
						}
						@Override
						public void onClicked() {
							Log.i("admsg:","Intertistial AD Clicked");
						}
						@Override
						public void onExposure() {
							Log.i("admsg:","Intertistial AD Exposured");
						}
						@Override
						public void onFail() {
							Log.i("admsg:","Intertistial AD Load Fail");
						}
						});
						iad.loadAd();
					}else if(LOCAL_EXTEND.equals(appWebsite.extend)){
						Intent intent=new Intent(mContext,WebActivity.class);
						if(LAST_RECORD_ID.equals(appWebsite.id)){
							// The URL is read from preferences at tap time, so it reflects the
							// latest value even if the grid has not been rebuilt.
							String lastUrl=mSP.getString("last_url", "");
							intent.putExtra("url", lastUrl);
						}else{
							intent.putExtra("url", appWebsite.url);
						}
						intent.putExtra("rsName", appWebsite.name);
						// The activity is started through the parent activity that hosts this
						// page.
						getParent().startActivity(intent);
					}else{
						System.out.println("url="+appWebsite.url);
						// Sites whose URL contains this path are listed but do nothing when
						// tapped.
						if(!appWebsite.url.contains("service.example/website/live/tv")){
							Intent intent=new Intent(mContext,WebActivity.class);
							intent.putExtra("url", appWebsite.url);
							intent.putExtra("rsName", appWebsite.name);
							getParent().startActivity(intent);
						}
					}
		
				}
			}});
	}

	private class MyAppAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return webSites.size();
		}

		@Override
		public Object getItem(int position)
		{

			return webSites.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
			ImageView appLog = (ImageView) view.findViewById(R.id.appLog);
			// Each cell is a third of the screen width less 1 dp, and half as tall. At 1080 px
			// wide with 1 dp = 3 px: w = 1077 / 3 = 359 and h = 359 * 120 / 240 = 179.
			int gridView_w = (CommonUtil.getScreenWidth(mContext)-CommonUtil.dip2px(mContext, 1))/3;
			int gridView_h = gridView_w*120/240;
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, gridView_h);
			view.setLayoutParams(layoutParams);
			
			View left_view = view.findViewById(R.id.left_view);
			View top_view = view.findViewById(R.id.top_view);
			View right_view = view.findViewById(R.id.right_view);
			View bottom_view = view.findViewById(R.id.bottom_view);
			//根据位置隐藏边线
			if(position%3==0){
				if(position==0){
					left_view.setVisibility(View.GONE);
					top_view.setVisibility(View.GONE);
					right_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
				}else if(position/3==((webSites.size()%3==0)?webSites.size()/3-1:webSites.size()/3)){
					left_view.setVisibility(View.GONE);
					top_view.setVisibility(View.GONE);
					right_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.GONE);
				}else{
					left_view.setVisibility(View.GONE);
					top_view.setVisibility(View.GONE);
					right_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
				}
			}else if(position%3==1){
				if(position==1){
					left_view.setVisibility(View.GONE);
					top_view.setVisibility(View.GONE);
					right_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
				}else if(position/3==((webSites.size()%3==0)?webSites.size()/3-1:webSites.size()/3)){
					left_view.setVisibility(View.GONE);
					top_view.setVisibility(View.GONE);
					right_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.GONE);
				}else{
					left_view.setVisibility(View.GONE);
					top_view.setVisibility(View.GONE);
					right_view.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
				}
			}else if(position%3==2){
				if(position/3==((webSites.size()%3==0)?webSites.size()/3-1:webSites.size()/3)){
					left_view.setVisibility(View.GONE);
					top_view.setVisibility(View.GONE);
					right_view.setVisibility(View.GONE);
					bottom_view.setVisibility(View.GONE);
				}else{
					left_view.setVisibility(View.GONE);
					top_view.setVisibility(View.GONE);
					right_view.setVisibility(View.GONE);
					bottom_view.setVisibility(View.VISIBLE);
				}
			}
			
			
			
			WebSite appWebsite=(WebSite) getItem(position);
			if(LOCAL_EXTEND.equals(appWebsite.extend)){
				// getIdentifier returns 0 when no drawable has that name, which selects the
				// home_pic fallback.
				int id=getResources().getIdentifier(appWebsite.logo, "drawable",getPackageName());
				if(id==0){
					appLog.setImageResource(R.drawable.home_pic);;
				}else{
					appLog.setImageResource(id);
				}
			}else{
				loader.loadPhoto(appLog, appWebsite.logo,true);
			}
			
			return view;
		}
	}

	private class GetWebsite extends AsyncTask<Void, Void, List<WebSite>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("totem", "GetWebsite");
			isFetchingSites=true;
		}

		@Override
		protected List<WebSite> doInBackground(Void... params) {
			// Stays null on any network or SDK exception. onPostExecute treats that as a failed
			// load and clears isFetchingSites so a later broadcast can retry.
			List<WebSite> ws = null;
			try{
				// The session is set before the SDK is used to list sources.
				RestClient.setSession("YOUR_SESSION_ID");
			
				String condition = "{\"category\":\"10005\"}";
				WebComplexFactory sdk = WebComplexFactory.getInstance("service.example");
				Resource<WebSite> rs = sdk.getClassInstance(Resource.class, WebSite.class);
				ResultList<WebSite> sources = rs.listSources(condition, 0, 30, "", "");
				if (sources != null)
					ws = sources.result;
			}catch(Exception e) {
			}
			return ws;		
			
		}

		@Override
		protected void onPostExecute(List<WebSite> result) {
			super.onPostExecute(result);
			if(webSites!=null){
				webSites.clear();
				if(result!=null){
					int size=result.size();
					if(size>0){
						for(int i=0;i<size;i++){
							try {
								// A row whose fields throw, for example a null name, is dropped
								// and clears isFetchingSites. The loop goes on, so later rows can still be
								// kept.
								if(TextUtils.isEmpty(result.get(i).extend)&&!(result.get(i).name).equals("电视台")&&!(result.get(i).name).equals("网络电视")){
									webSites.add(result.get(i));
								}
							} catch (Exception e) {
								isFetchingSites=false;
							}
						}
						// The last-visited entry is added only when at least one server site was
						// kept and a non-empty last_url is stored.
						if(webSites.size()>0){
							String lastUrl=mSP.getString("last_url", "");
							if(!TextUtils.isEmpty(lastUrl)){
								WebSite  lastRecord=new WebSite();
								lastRecord.logo="last_record";
								lastRecord.extend=LOCAL_EXTEND;
								lastRecord.id=LAST_RECORD_ID;
								lastRecord.url=lastUrl;
								lastRecord.name="上次浏览";
								webSites.add(lastRecord);
							}
						}
						
						//surprise
						WebSite  surprise=new WebSite();
						// Appended whenever the server returned at least one row, even if all rows
						// were filtered out. The list then has one entry, so a later connectivity
						// broadcast no longer triggers a refetch.
						surprise.logo="surprise";
						surprise.extend="SURPRISE";
						surprise.id="SURPRISE_ID";
						surprise.url="http://www.baidu.com";
						surprise.name="点击有惊喜";
						webSites.add(surprise);
						
						
					}else{
						isFetchingSites=false;
					}
				}else{
					isFetchingSites=false;
				}
				// 列表刷新
				appAdater.notifyDataSetChanged();
				// When the result was null or empty, the cleared list is still shown, leaving an
				// empty grid; webSites.size() is then 0, so the next connectivity broadcast
				// retries.
				isFetchingSites=false;
			}else{
				isFetchingSites=false;
			}
		}
		
		
		
	}
	
	
	
	
	
	
	/**
	 * 海报数据
	 */
	private int mPostersIndex = -1;
	/**
	 * The number of GetPosters tasks started for the current category list; GetPosters compares
	 * mPostersCache.size() against it to detect that the last poster has arrived.
	 */
	private int mPostersCount = 0;
	private List<MediaCache> mPostersCache = new ArrayList<MediaCache>();
	private class MediaCache
	{
		Category category;
		/**
		 * Null when the poster download or decode failed; the entry is still cached and its page
		 * shows no bitmap.
		 */
		Bitmap thumb;
	}
	private class ListCategoryAsyncTask extends AsyncTask<String, Void, List<Category>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected List<Category> doInBackground(String... params)
		{
			String category_id = params[0];
			List<Category> categoryList = null;
			try{
				WebComplexFactory sdk = WebComplexFactory.getInstance(EntryPointEnum.tvos);
				Resource<Category> rs = sdk.getClassInstance(Resource.class, Category.class);
				ResultList<Category> categories = rs.listCategorys(category_id, 0, 10);
				if (categories != null)
					categoryList = categories.result;
			}catch(Exception e) {
			}
			// Null on any exception, which onPostExecute treats as keep-what-is-shown.
			return categoryList;
		}

		@Override
		protected void onPostExecute(List<Category> result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				// Cleared before new downloads start so the size comparison in GetPosters counts
				// only this batch.
				mPostersCache.clear();
				initPosters(result);
			}
		}
	}

	private void initPosters(List<Category> result)
	{
		// With an empty category list the count is 0 and no task starts, so the pager and dots are
		// not rebuilt.
		mPostersCount = result.size();
		for (int i = 0; i < result.size(); i++)
		{
			new GetPosters(result.get(i)).execute();
		}
	}
	private class GetPosters extends AsyncTask<Void, Void, Void>{
		private Category category;
		private Bitmap bm;
		private MediaCache mCache;
		public GetPosters(Category category) {
			this.category = category;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			bm = (loadbitmapFromUrl(category.big_logo));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mCache=new MediaCache();
			mCache.category=category;
			mCache.thumb=bm;
			// The entry is added even when bm is null, so the count still reaches mPostersCount.
			mPostersCache.add(mCache);
			Log.i("totem", "mPostersCache.size()="+mPostersCache.size());
			// The pager and dots are built when the last of the listed categories' posters
			// finishes (at most 10, the limit in listCategorys). Posters land in completion order,
			// not category order.
			if (mPostersCache.size() == mPostersCount)
			{
				initViewPagerPoint();
				initViewPager();
			}
			
		}
	}
	private Bitmap loadbitmapFromUrl(String url){
		InputStream is = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha instead of 4, halving the memory each
		// poster uses.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		try {
			URL bmpUrl = new URL(url);
			is = (InputStream) bmpUrl.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the URL was malformed or could not be opened, is is still null and decodeStream
		// returns null.
		Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
		try {
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	private class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount()
		{
			// A practically endless count makes the carousel loop; every position maps to a poster
			// with position % mPostersCache.size().
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, final int position)
		{
			
			final ViewGroup mView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.viewpager_imageview, null);
			ImageView mImageView = (ImageView) mView.findViewById(R.id.image_id);
			if(mPostersCache.size()>0){
				// Pages created before any poster is cached keep the layout's own image and get no
				// click listener.
				mImageView.setImageBitmap(mPostersCache.get(position%mPostersCache.size()).thumb);
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("totem", mPostersCache.get(position%mPostersCache.size()).category.category_name);
						Log.i("totem", mPostersCache.get(position%mPostersCache.size()).category.id);
						Intent intent=new Intent();
						intent.putExtra("SPECIAL_ID", mPostersCache.get(position%mPostersCache.size()).category.id);
						intent.setClass(mContext, SpecialListActivity.class);
						mContext.startActivity(intent);
					}
				});
			}
			((ViewPager) container).addView(mView, 0);
			return mView;
		}

		@Override
    	public int getItemPosition(Object object) {
			// The base class reports every page as unchanged, so existing pages are not recreated
			// when the adapter is notified of changes.
			return super.getItemPosition(object);
       }
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the inflated page view itself, so identity is the matching
			// rule.
			return view == object;
		}

	}

	/**
	 * 广告栏切换监听
	 */
	private final class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            /**
             * 导航图标更新
             */
            updateViewPagerPoint(index);
            
        }

    }
	
	
	private Handler mHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what){
			case 1:
				// Moves on to the next page; onPageSelected then sets mPostersIndex to the page it
				// actually selected.
				mViewPager.setCurrentItem(++mPostersIndex);
				// Reposting from inside the handler makes a 3000 ms loop that runs until the
				// messages are removed in onDestroy or initViewPagerPoint.
				mHandler.sendEmptyMessageDelayed(1, 3000);
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	public class MyReceiver extends BroadcastReceiver {  
		  @Override
		  public void onReceive(Context context, Intent intent) 
		  { 
			  // Logs the "name" extra of each broadcast it receives.
			  Log.i("totem", intent.getStringExtra("name"));
		  }   
	}
}

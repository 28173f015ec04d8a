/*
 * Hosts an in-app browser that loads a URL into a ClickWebView, works out a playable stream
 * address for each page it visits, and pushes that address to a remote player through static
 * SkyPaiActivity calls. When a page starts, mWebViewClient records it in urlFlag and
 * mCurrentPageUrl and decides whether posting is allowed, either from typeFlag or by running
 * ParseUrl. ParseUrl probes the page, asks a parse service for a videoToken, and on a new token
 * calls getRealUrl. getRealUrl runs videoparse, fills info and realUrl, and enables the post
 * button. postVideo then hands realUrl to pushMedia. The async tasks share realUrl, info,
 * mVideoToken and mParseUrl, and initChildrenView must run before anything touches mWebView.
 */
package com.obbetia.skypai.mainpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlna.VideoData;
import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.skyclientcenter.homepage.MDSries;
import com.obbetia.skyclientcenter.util.BitmapGray;
import com.obbetia.skyclientcenter.util.StringUtils;
import com.obbetia.skyclientcenter.util.UtilClass;
import com.obbetia.skyclientcenter.view.ClickWebView;
import com.obbetia.skyclientcenter.view.UpDownView;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.skypai.SkyPaiApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one WebView for its whole lifetime; onDestroy destroys it and nulls the field, so the
 * navigation helpers null-check it.
 */
public class WebActivity extends Activity {

	private ClickWebView mWebView;
	private String url = "";
	private LinearLayout mContollerLayout;
	private ImageView vol_down, vol_up, play_pause, mute, stop, hide;
	private ImageView mGoBackButton, mGoForwardButton, mMonitor;
	private TextView mTittleView;
	/**
	 * Local guess of the remote play state: flipped by the play_pause button, cleared by stop and
	 * set after a successful push.
	 */
	private boolean isPlay = false;// 播放状态
	private boolean mute_flag = false;// true表示处于静音状态
	private TextView popuResultTextView;
	private View popResultView;
	private ImageView popuResultImageView;
	/**
	 * The values "topic" and "search_online_media" override the automatic post check in
	 * onPageStarted; null is replaced with "" so the equals calls there cannot throw.
	 */
	private String typeFlag = "";// 从bar进入的类型
	private String mFrom; // 从什么地方进入的，为圈子分享进入
	private static final int RUN_PROGRESS = 0;

	/**
	 * Last URL accepted by onPageStarted; the same URL with "&x" or "?x" appended is treated as
	 * that page both there and in InJavaScriptLocalObj.getUrl.
	 */
	private String urlFlag = "";
	private boolean canPost = false;
	private LinearLayout mGoBackLayout, mGoForwardLayout, mMonitorLayout;
	private LinearLayout mPostVideoLayout;
	private ImageView mPostButton;
	/**
	 * Empty means nothing can be pushed yet; pushMedia tests for exactly that, and getRealUrl
	 * resets it before each parse.
	 */
	private String realUrl = "";

	/**
	 * At most one ParseUrl is tracked; it is cleared by stopUpdatePostVideoButton or by its own
	 * onPostExecute.
	 */
	private ParseUrl mParseUrl;
	/**
	 * Token from the last successful ParseUrl; getting the same token again skips re-parsing the
	 * page.
	 */
	private String mVideoToken = null;

	private ProgressBar mLoadingProgress;

	private String rsName = "";

	private int mSdkInt = 0;

	private SharedPreferences mSP;

	/**
	 * Written on a background thread by getRealUrl, then read in its onPostExecute and in
	 * pushMedia's background task for VideoId.
	 */
	private videoinfo info;

	private final String SKY_JIA = "skyjia";

	private final String JS_PUSH_LIVE = "jsPushLive";

	private final String mShareUrl = "http://weixin.share.example/tcPai?url=";

	private PushHandler pushHandler;

	/**
	 * True once any last_url is stored; the first onPageStarted that finds it false sends the
	 * LAST_RECORD broadcast, so that broadcast goes out at most once per activity.
	 */
	private boolean isHasLastUrl = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The UpDownView wraps the inflated browser layout, and its closeView callback finishes
		// the activity.
		UpDownView mainView = new UpDownView(this);
		mainView.setBackgroundColor(0);
		mainView.setIUpDownView(iUpDownView);
		View bodyView = View.inflate(this, R.layout.web_browser, null);
		mainView.setBody(bodyView);
		setContentView(mainView);
		mSP = getSharedPreferences("SP", MODE_PRIVATE);
		String lastUrl = mSP.getString("last_url", "");
		if (!TextUtils.isEmpty(lastUrl)) {
			isHasLastUrl = true;
		}
		mSdkInt = UtilClass.getAndroidSDKVersion();
		rsName = this.getIntent().getStringExtra("rsName");
		// Both init calls look up views that only exist after setContentView; initChildrenView
		// also assigns mWebView, which loadUrl at the end of this method needs.
		initPopupWindow();
		initChildrenView();

		pushHandler = new PushHandler();

		// 通过标示获取当前的页面，不同页面做不同的处理
		mTittleView = (TextView) this.findViewById(R.id.title_middle_text);
		typeFlag = this.getIntent().getStringExtra("type");
		mFrom = this.getIntent().getStringExtra("from");

		if (typeFlag == null) {
			typeFlag = "";
		}

		if (TextUtils.isEmpty(rsName)) {
			mTittleView.setText(R.string.online_movie);
		} else {
			mTittleView.setText(rsName);
		}

		url = this.getIntent().getStringExtra("url");
		Log.i("totem", "url=" + url);
		if (TextUtils.isEmpty(url)) {
			Uri uri = this.getIntent().getData();
			url = uri != null ? uri.getPath() : null;
			if (TextUtils.isEmpty(url)) {
				url = "www.baidu.com";
			} else {
				url = url.substring(1);
			}
		}

		// Javascript和Java的交互,使用JavaScriptInterface访问Javascript方法
		if (url != null && isTudouUrl(url)) {
			mWebView.setOnSingleTapUpListener(myOnSingleTapUpListener);
			mWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
					"local_obj");
		}

		// 加载URL
		loadUrl(url);

	}

	private void initServiceData() {
		updateMonitor();
	}

	@Override
	public void onPause() {
		// WebView.onPause and onResume exist only from API 11, so older devices skip them.
		if (mSdkInt >= 11) {
			mWebView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSdkInt >= 11) {
			mWebView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		if (mWebView != null) {
			// The view is detached from its parent before destroy(); nulling the field afterwards
			// makes canGoBack and canGoForward return false.
			ViewParent parent = mWebView.getParent();

			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	public void loadUrl(String url) {
		if (url != null) {
			if (TextUtils.equals(url, mWebView.getUrl())) {
				mWebView.reload();
			} else {
				mWebView.loadUrl(sanitizeUrl(url));
			}
		}
	}

	private boolean isTudouUrl(String url) {
		Uri uri = Uri.parse(sanitizeUrl(url));
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		host = host.toLowerCase();
		return host.equals("tudou.com") || host.endsWith(".tudou.com");
	}

	private String sanitizeUrl(String url) {
		if (url != null) {
			url = ((url.startsWith("www.") || (url.indexOf(":") == -1)) ? "http://"
					+ url
					: url);
		}
		return url;
	}

	private void initChildrenView() {
		vol_down = (ImageView) this.findViewById(R.id.vol_down);
		vol_up = (ImageView) this.findViewById(R.id.vol_up);
		play_pause = (ImageView) this.findViewById(R.id.play_pause);
		mute = (ImageView) this.findViewById(R.id.mute);
		stop = (ImageView) this.findViewById(R.id.stop);
		hide = (ImageView) this.findViewById(R.id.hide);
		mContollerLayout = (LinearLayout) this.findViewById(R.id.contoller);

		vol_down.setOnClickListener(mOnClickListener);
		vol_up.setOnClickListener(mOnClickListener);
		play_pause.setOnClickListener(mOnClickListener);
		mute.setOnClickListener(mOnClickListener);
		stop.setOnClickListener(mOnClickListener);
		hide.setOnClickListener(mOnClickListener);

		ImageView mLeftTop = (ImageView) this.findViewById(R.id.title_left);
		mLeftTop.setImageDrawable(BitmapGray.getPhotoDrawable(this,
				R.drawable.titlebar_iconclose));
		mLeftTop.setOnClickListener(mOnClickListener);
		ImageView mRightTop = (ImageView) this.findViewById(R.id.title_right);
		mRightTop.setImageDrawable(BitmapGray.getPhotoDrawable(this,
				R.drawable.titlebar_iconrefresh));
		mRightTop.setOnClickListener(mOnClickListener);
		ImageView shareView = (ImageView) this.findViewById(R.id.share);
		mWebView = (ClickWebView) this.findViewById(R.id.webview);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setTittle(findViewById(R.id.top_title));
		mWebView.setBottom(findViewById(R.id.web_bottom));
		// 初始化基本信息
		initializeOptions(mWebView);
		// Returning false leaves every touch to the WebView's own handling.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return false;
			}
		});

		mGoBackButton = (ImageView) this.findViewById(R.id.go_back_button);
		mGoBackLayout = (LinearLayout) this.findViewById(R.id.go_back);
		mGoBackLayout.setOnClickListener(mOnClickListener);
		mGoForwardButton = (ImageView) this
				.findViewById(R.id.go_forward_button);
		mGoForwardLayout = (LinearLayout) this.findViewById(R.id.go_forward);
		mGoForwardLayout.setOnClickListener(mOnClickListener);

		mPostButton = (ImageView) this.findViewById(R.id.post_video_button);
		mPostVideoLayout = (LinearLayout) this.findViewById(R.id.post_video);
		mPostVideoLayout.setOnClickListener(mOnClickListener);
		mLoadingProgress = (ProgressBar) findViewById(R.id.load_progress);
		mLoadingProgress.setIndeterminate(false);

		// Both arrows start disabled; onPageFinished enables them through updateGoBackButton and
		// updateGoForwardButton once history allows.
		mGoBackButton.setEnabled(false);
		mGoForwardButton.setEnabled(false);

		mMonitorLayout = (LinearLayout) this.findViewById(R.id.monitor);
		mMonitor = (ImageView) this.findViewById(R.id.monitor_button);
		mMonitorLayout.setOnClickListener(mOnClickListener);
	}

	/**
	 * One listener for every button, dispatched on view id; the remote-control buttons only call
	 * static SkyPaiActivity methods and update local icons.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vol_down:
				SkyPaiActivity.remote_set_Volume(false);
				break;

			case R.id.vol_up:
				SkyPaiActivity.remote_set_Volume(true);
				break;

			case R.id.play_pause:

				// The icon shows the action the next tap will perform, so it is set to play_ after
				// pausing and to pause_ after playing.
				if (isPlay) {
					SkyPaiActivity.pause();
					play_pause.setImageResource(R.drawable.play_);
					isPlay = false;
				} else {
					SkyPaiActivity.play();
					play_pause.setImageResource(R.drawable.pause_);
					isPlay = true;
				}

				break;
			case R.id.mute:

				// The flag is flipped first so the icon and the remote mute call both use the new
				// state.
				mute_flag = !mute_flag;
				if (mute_flag) {
					mute.setImageResource(R.drawable.mute_on__);
				} else {
					mute.setImageResource(R.drawable.mute_off__);
				}
				SkyPaiActivity.remote_setMute(mute_flag);
				break;
			// Stop also resets the local play state and hides the controller panel.
			case R.id.stop:
				SkyPaiActivity.local_stop();
				play_pause.setImageResource(R.drawable.play_);
				isPlay = false;
				mContollerLayout.setVisibility(View.GONE);
				break;
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				reload();
				break;
			case R.id.hide:
				mContollerLayout.setVisibility(View.GONE);
				break;
			case R.id.go_back:
				goBack();
				break;
			case R.id.go_forward:
				goForward();
				break;
			case R.id.post_video:
				postVideo();
				break;
			// The monitor button only toggles the visibility of the controller panel.
			case R.id.monitor:
				if (mContollerLayout.getVisibility() == View.VISIBLE) {
					mContollerLayout.setVisibility(View.GONE);
				} else {
					mContollerLayout.setVisibility(View.VISIBLE);
				}
				break;

			}
		}
	};

	private boolean isPostClick = false;

	/**
	 * Repeat taps are ignored while isPostClick is set. pushMedia runs synchronously on the first
	 * tap, and a helper thread clears the flag after 400 ms.
	 */
	public void postVideo() {

		if (!isPostClick) {
			isPostClick = true;
		} else {
			return;
		}

		Log.i("totem", "postVideo");
		pushMedia();
		// 400ms内忽略重复点击
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isPostClick = false;
			}
		}.start();
	}

	private String mCurrentPageUrl = null;

	/**
	 * onPreExecute clears realUrl and disables posting so that a stale address cannot be pushed
	 * while parsing runs. doInBackground runs videoparse on mCurrentPageUrl into info, and
	 * onPostExecute picks the stream.
	 */
	private void getRealUrl() {
		Log.i("totem", "getRealUrl() mCurrentPageUrl=" + mCurrentPageUrl);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				realUrl = "";
				setCannotPost();
			}

			@Override
			protected Void doInBackground(Void... params) {
				videoparse vp = new videoparse();
				info = vp.getParse(mCurrentPageUrl);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.i("totem", "getRealUrl()->onPostExecute");
				if (info != null) {
					int ErrorId = info.ErrorId;
					Log.i("totem", "ErrorId=" + ErrorId);
					Log.i("totem", "NomalUrl=" + info.NomalUrl);
					Log.i("totem", "HighUrl=" + info.HighUrl);
					Log.i("totem", "SupreUrl=" + info.SupreUrl);
					// Preference is SupreUrl, then HighUrl, then NomalUrl. Example: SupreUrl null,
					// HighUrl "h" and NomalUrl "n" give realUrl "h".
					if (info.SupreUrl != null) {
						realUrl = info.SupreUrl;
					} else if (info.HighUrl != null) {
						realUrl = info.HighUrl;
					} else if (info.NomalUrl != null) {
						realUrl = info.NomalUrl;
					}

					// If info exists but all three URLs are null, realUrl stays "" and posting
					// stays disabled from onPreExecute.
					if (info.NomalUrl != null || info.HighUrl != null
							|| info.SupreUrl != null) {
						setCanPost();
					}
				} else {
					setCannotPost();
				}
			}

		};
		task.execute();
	}

	/**
	 * 推送视频
	 */
	private void pushMedia() {
		if(realUrl.equals("")){
			Toast.makeText(this,getString(R.string.address_fail), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this,getString(R.string.has_push), Toast.LENGTH_SHORT).show();
			// The VideoData is built on the UI thread with the page title; the background task
			// builds its metadata, sets the transport URI, fills the MDSries history fields, and
			// logs a hit using hitCount before it is incremented.
			final VideoData mVideoData = new VideoData(false);
			mVideoData.url = realUrl;
			mVideoData.tittle = mWebView.getTitle();
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					String mCurrentURIMetaData = mVideoData
							.getMediaData(realUrl);
					SkyPaiActivity.setAVTransportURI(realUrl,
							mCurrentURIMetaData);
					MDSries.mTitle = mVideoData.tittle;
					// VideoId comes from the last getRealUrl result, and MDSries.mURL takes the
					// activity's url field, which shouldOverrideUrlLoading overwrites.
					MDSries.mID = info.VideoId;
					MDSries.mURL = url;
					MDSries.mSource = rsName;
					SkyPaiActivity.setHistory();
					LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid,
							1, rsName, url,
							SkyPaiApplication.hitCount++);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					Log.i("totem", "GetRealUrl->onPostExecute");
					// After any push the play button assumes playback has started.
					play_pause.setImageResource(R.drawable.pause_);
					isPlay = true;
				}
			};
			task.execute();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("totem", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives the href of a tapped element from the page script. It ignores null and "undefined"
	 * (what a missing href becomes as a JavaScript string) as well as the current urlFlag and its
	 * "&x"/"?x" variants, and loads anything else.
	 */
	private class InJavaScriptLocalObj {
		public void getUrl(String url) {
			Log.i("InJavaScriptLocalObj", "getUrl = " + url);
			if (url == null || url.equals("undefined")) {
				return;
			}
			String temp1 = urlFlag + "&x";
			String temp2 = urlFlag + "?x";
			if (!url.equals(urlFlag) && !url.equals(temp1) && !url.equals(temp2)) {
				mWebView.loadUrl(url);
			}
		}
	}

	private ClickWebView.OnSingleTapUpListener myOnSingleTapUpListener = new ClickWebView.OnSingleTapUpListener() {

		@Override
		public void OnSingleTapUp(float xPercent, float yPercent) {
			// The tap position arrives as fractions of the view, and the script scales them by the
			// body size. Example: 0.5 and 0.25 become elementFromPoint(0.5*clientWidth,
			// 0.25*clientHeight), whose href is passed to local_obj.getUrl.
			mWebView.loadUrl("javascript:window.local_obj.getUrl(document.elementFromPoint("
					+ xPercent
					+ "*document.body.clientWidth, "
					+ yPercent
					+ "*document.body.clientHeight).href);");
		}
	};

	public boolean canGoBack() {
		return (mWebView != null && mWebView.canGoBack());
	}

	public boolean canGoForward() {
		return (mWebView != null && mWebView.canGoForward());
	}

	public void reload() {
		mWebView.reload();
	}

	public void goBack() {
		if (canGoBack()) {
			mWebView.goBack();
		}
	}

	public void goForward() {
		if (canGoForward()) {
			mWebView.goForward();
		}
	}

	/**
	 * Disabling always resets the grey icon; the active icon is only swapped in on the change from
	 * disabled to enabled, so repeated page finishes do not reload the drawable.
	 */
	private void updateGoBackButton() {
		if (!canGoBack()) {
			mGoBackButton.setEnabled(false);
			mGoBackButton.setImageResource(R.drawable.arrow1_not_click);
		} else if (!mGoBackButton.isEnabled()) {
			mGoBackButton.setImageDrawable(BitmapGray.getPhotoDrawable(this,
					R.drawable.arrow1_click));
			mGoBackButton.setEnabled(true);
		}
	}

	private void updateGoForwardButton() {
		if (!canGoForward()) {
			mGoForwardButton.setImageResource(R.drawable.arrow2_not_click);
			mGoForwardButton.setEnabled(false);
		} else if (!mGoForwardButton.isEnabled()) {
			mGoForwardButton.setImageDrawable(BitmapGray.getPhotoDrawable(this,
					R.drawable.arrow2_click));
			mGoForwardButton.setEnabled(true);
		}
	}

	/**
	 * Each key is read in its own try, so a missing key leaves only that field null. "urllist" is
	 * read as a string and parsed again as a JSON array, and any entry whose getString fails is
	 * skipped, so urllist can be shorter than the array.
	 */
	private class LiveMedia {
		public String title;
		public String id;
		public String url;

		public List<String> urllist;

		public LiveMedia(JSONObject object) {
			try {
				title = object.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				id = object.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				url = object.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String s = null;
			try {
				s = object.getString("urllist");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (s != null) {
				JSONArray urllistObjs = null;
				try {
					urllistObjs = new JSONArray(s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (urllistObjs != null) {
					int count = urllistObjs.length();
					urllist = new ArrayList<String>(count);
					for (int i = 0; i < count; ++i) {
						try {
							urllist.add(urllistObjs.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when the text is not a JSON object.
	 */
	private LiveMedia getLiveMedia(String jsonString) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject != null ? new LiveMedia(jsonObject) : null;
	}

	/**
	 * Works in two steps. It first fetches the page to read its content type and length, then, for
	 * HTML or small responses, queries the parse service with the URL-encoded page address. The
	 * service's JSON reply carries the videoToken.
	 */
	private class ParseUrl extends AsyncTask<Void, Void, String> {

		private String mUrl;
		private final String http = "http://dg.tvos.vendor.example/Framework/tvos/index.php?_r=aggregation/Api/GetParseUrl&_s=YOUR_APP_ID&htmlUrl=";
		/**
		 * Set by stop() so that a task finishing after cancellation still returns early in
		 * onPostExecute.
		 */
		private boolean isStop = false;
		private final String NO_PARSE = "no_parse";

		public ParseUrl(String url) {
			mUrl = url;
		}

		public void stop() {
			isStop = true;
		}

		@Override
		protected void onPreExecute() {
			setCannotPost();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			String type = null;
			// If the probe fails, type stays null and length stays 0, which counts as small, so
			// the parse service is still asked.
			long length = 0;
			HttpClient client = new DefaultHttpClient();

			try {
				HttpGet hg = new HttpGet(mUrl);
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
				HttpResponse response = client.execute(hg);
				type = response.getEntity().getContentType().getValue();
				length = response.getEntity().getContentLength();
				hg.abort(); // frees the client's one connection for the parse request below
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("WebActivity", "url = "+mUrl);
			Log.i("WebActivity", "type = "+type);
			Log.i("WebActivity", "length = "+length);


			try {

				// Encoding keeps the whole page URL as one query value appended to the service
				// address; if encoding fails, the raw URL is used.
				mUrl = URLEncoder.encode(mUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 网页或小文件才交给服务端解析
			if ((type != null && type.contains("text/html")) || (length < 100 * 1024)) {

				try {
					Log.i("WebActivity", "http get url = "+http+mUrl);
					HttpGet hg = new HttpGet(http + mUrl);
					HttpResponse hr = client.execute(hg);

					result = EntityUtils.toString(hr.getEntity(), "utf-8");
					Log.i("WebActivity", "result = "+result);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				result = NO_PARSE;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("totem", "ParseUrl()->onPostExecute");
			// With NO_PARSE or after stop(), posting stays as onPreExecute left it, which is
			// disabled.
			if (NO_PARSE.equals(result) || isStop) {
				return;
			}

			mParseUrl = null;
			if (result != null) {
				JSONObject jsonObject = null;
				String videoToken = null;
				try {
					jsonObject = new JSONObject(result);
					videoToken = jsonObject.getString("videoToken");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Same token as before: nothing changes and the current realUrl is kept. New
				// non-empty token: it is stored and getRealUrl runs. Empty or missing token:
				// posting is disabled and the token is forgotten, so the next valid token always
				// triggers a parse. Example: tokens "a" then "a" cause one parse, while "a" then
				// "b" cause two.
				if (mVideoToken != null && !TextUtils.isEmpty(videoToken)) {
					if (!mVideoToken.equals(videoToken)) {
						mVideoToken = videoToken;
						getRealUrl();
					} else {
						return;
					}
				} else if (!TextUtils.isEmpty(videoToken)) {
					mVideoToken = videoToken;
					getRealUrl();
				} else {
					Log.i("totem", "ParseUrl Failed!!!");
					setCannotPost();
					mVideoToken = null;
				}
			}

		}

	}

	private void updateMonitor() {

		Log.i("totem", "updateMonitor");
	}

	/**
	 * stop() marks the task so its result is ignored, and cancel(true) may interrupt its network
	 * work.
	 */
	private void stopUpdatePostVideoButton() {
		if (mParseUrl != null) {
			mParseUrl.stop();
			mParseUrl.cancel(true);
			mParseUrl = null;
		}
	}

	/**
	 * Any previous ParseUrl is stopped first, so only the newest page is judged. From API 11 it
	 * runs on a fresh cached pool instead of the default serial AsyncTask executor, so it does not
	 * queue behind other tasks.
	 */
	private void updatePostVideoButton() {
		stopUpdatePostVideoButton();

		mParseUrl = new ParseUrl(urlFlag);

		if (UtilClass.getAndroidSDKVersion() >= 11) {
			mParseUrl.executeOnExecutor(Executors.newCachedThreadPool(),
					new Void[] {});
		} else {
			mParseUrl.execute();
		}

	}

	/**
	 * Only the jsPushLive action is parsed; a parsed LiveMedia is only logged.
	 */
	private void pushMediaFromUrl(String action, String jsonString) {

		if (JS_PUSH_LIVE.equals(action)) {
			LiveMedia liveMedia = getLiveMedia(jsonString);
			if (liveMedia != null) {
				Log.i("totem", "推送视频");
			}
		}
	}

	/**
	 * The post button plays the push frame animation first; animationDrawableDone then swaps in
	 * the static push icon when the animation ends.
	 */
	private void setCanPost() {
		canPost = true;
		// 播放帧动画
		AnimationDrawable animationDrawable = (AnimationDrawable) getResources()
				.getDrawable(R.anim.push);
		mPostButton.setImageDrawable(animationDrawable);
		mPostVideoLayout.setEnabled(canPost);
		animationDrawable.start();
		animationDrawableDone(animationDrawable);
	}

	private void setAlwaysCanPost() {
		canPost = true;
		mPostButton.setImageDrawable(BitmapGray.getPhotoDrawable(this,
				R.drawable.push_icon));
		mPostVideoLayout.setEnabled(canPost);
	}

	/**
	 * Sums the frame durations to find when the last frame ends. Example: three frames of 100 ms
	 * give a 300 ms delay before setAlwaysCanPost.
	 */
	private void animationDrawableDone(AnimationDrawable animationDrawable) {
		int duration = 0;
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
			duration += animationDrawable.getDuration(i);
		}
		// 最后一帧播放完成
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				setAlwaysCanPost();
			}
		}, duration);
	}

	private void setCannotPost() {
		canPost = false;
		mPostButton.setImageResource(R.drawable.not_push_icon);
		mPostVideoLayout.setEnabled(canPost);
	}

	/**
	 * JavaScript must be enabled for the local_obj bridge and for the javascript: URL sent on each
	 * tap.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeOptions(WebView webView) {

		if (webView == null) {
			return;
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // 设置支持Javascript
		settings.setLoadsImagesAutomatically(true); // 加载图片
		settings.setUseWideViewPort(true);// 考虑到手机屏幕大小
		settings.setLoadWithOverviewMode(false);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 默认缩放模式

		// 设置自定义UA
		String specialUA = "Mozilla/5.0 (Linux; U; Android 4.2.1; zh-cn; "
				+ Build.MODEL + " Build/" + Build.DEVICE
				+ ") AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
		settings.setUserAgentString(specialUA);

		// Cookie处理
		CookieManager.getInstance().setAcceptCookie(true);

		// API 7 and lower only have setPluginsEnabled; later versions load plugins on demand.
		if (Build.VERSION.SDK_INT <= 7) {
			settings.setPluginsEnabled(true);
		} else {
			settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}

		settings.setSupportZoom(true);
		settings.setSupportMultipleWindows(false);

		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		/** 覆盖WebViewClient中的doUpdateVisitedHistory已收集在线视频链接 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			
			Log.i("totem", "totem doUpdateVisitedHistory isReload="+isReload+" url="+url);
			// Each new history URL other than about:blank starts getRealUrl directly, separate
			// from the ParseUrl token path started in onPageStarted.
			if(!url.equals("about:blank") && !url.equals(mCurrentPageUrl)){
				mCurrentPageUrl = url;
				getRealUrl();
			}
			
			super.doUpdateVisitedHistory(view, url, isReload);

		}

		/** 覆盖shouldOverrideUrlLoading用于监听Url发生的改变 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String URL) {

			// Stores the clicked URL in the activity field that pushMedia later records as
			// MDSries.mURL and in the hit log.
			url = URL;
			Uri uri = Uri.parse(URL);
			if (uri != null && SKY_JIA.equals(uri.getScheme())) {
				// skyjia://action/json
				String action = uri.getHost();
				String jsonString = uri.getPath().substring(1);
				pushMediaFromUrl(action, jsonString);
			} else {
				view.loadUrl(URL);
			}
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		/** onPageFinished */
		@Override
		public void onPageFinished(WebView view, String url) {
			updateGoBackButton();
			updateGoForwardButton();
		}

		/** onPageStarted */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			String temp1 = urlFlag + "&x";
			String temp2 = urlFlag + "?x";
			if (!url.equals(urlFlag) && !url.equals(temp1)
					&& !url.equals(temp2)) {

				urlFlag = url;
				mCurrentPageUrl = url;
				Log.i("totem","totem onPageStarted mCurrentPageUrl="+mCurrentPageUrl);
				
				boolean isNeedCheckUrl = true;

				if (typeFlag.equals("topic")
						&& !url.startsWith("http://tvos.vendor")) {
					setCanPost();
					isNeedCheckUrl = false;
				}

				if (typeFlag.equals("topic")
						&& url.startsWith("http://tvos.vendor")) {
					setCannotPost();
					isNeedCheckUrl = false;
				}


				if (typeFlag.equals("search_online_media")) {
					setCanPost();
					isNeedCheckUrl = false;
				}
				
				if(isNeedCheckUrl){
					updatePostVideoButton();
				}
			}
			
			// The URL is saved on every page start, including repeats skipped above; commit()
			// writes it synchronously.
			mSP.edit().putString("last_url", url).commit();
			
			if(!isHasLastUrl){
				isHasLastUrl = true;
				sendBroadcast(new Intent(StringUtils.LAST_RECORD));
			}
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		/**
		 * WebChromeClient中的onReceivedTitle用于监听加载所加载的网页中的Title数据
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// The progress value, from 0 to 100, travels in arg1 to progressHandler.
			Message msg = new Message();
			msg.what = RUN_PROGRESS;
			msg.arg1 = newProgress;
			progressHandler.sendMessage(msg);
			super.onProgressChanged(view, newProgress);
		}
	};

	// 初始化弹出界面项
	private void initPopupWindow() {
		popResultView = findViewById(R.id.popResultView);
		popuResultTextView = (TextView) findViewById(R.id.popuResultText);
		popuResultImageView = (ImageView) findViewById(R.id.popuResultImage);
	}

	/**
	 * Message codes 100 and 101 select pushFail and pushSucceed.
	 */
	private class PushHandler extends Handler {
		public static final int PUSH_FAILED_CHECK = 100;
		public static final int PUSH_SUCCEED_CHECK = 101;

		public PushHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUSH_FAILED_CHECK: {
				pushFail();
				break;
			}
			case PUSH_SUCCEED_CHECK: {
				pushSucceed();
				break;
			}
			default:
				break;
			}

		}
	}

	// 推送成功
	private void pushSucceed() {
		// A pending failure check is dropped so that a late failure popup cannot replace the
		// success popup.
		if (pushHandler.hasMessages(PushHandler.PUSH_FAILED_CHECK)) {
			pushHandler.removeMessages(PushHandler.PUSH_FAILED_CHECK);
		}
		popResultView.setVisibility(View.VISIBLE);
		popResultView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.from_top_in));
		popResultView.setBackgroundResource(R.drawable.push_success_bg);
		popuResultTextView.setTextColor(Color.parseColor("#173900"));
		popuResultImageView.setImageResource(R.drawable.icon_success);
		popuResultTextView.setText(getResources().getString(
				R.string.push_success));

		autoHidePopup();
	}

	/**
	 * Each call posts its own 2000 ms runnable; if the popup is still visible then, it slides out
	 * and is set GONE when the animation ends.
	 */
	private void autoHidePopup() {
		// 自动隐藏
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				if (popResultView.getVisibility() == View.VISIBLE) {
					Animation animation = AnimationUtils.loadAnimation(
							WebActivity.this, R.anim.from_top_out);
					animation
							.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(Animation animation) {
								}

								public void onAnimationEnd(Animation animation) {
									popResultView.setVisibility(View.GONE);
								}
							});
					popResultView.startAnimation(animation);
				}
			}
		};
		handler.postDelayed(r, 2000);
	}

	// 推送失败
	public void pushFail() {
		// No popup is shown once the activity is finishing.
		if (this != null && !this.isFinishing()) {
			popResultView.setVisibility(View.VISIBLE);
			popResultView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.from_top_in));
			popResultView.setBackgroundResource(R.drawable.push_fail_bg);
			popuResultTextView.setText(getResources().getString(
					R.string.push_fail));
			popuResultTextView.setTextColor(Color.parseColor("#473000"));
			popuResultImageView.setImageResource(R.drawable.icon_fail);
			autoHidePopup();
		}
	}

	// 推送失败
	public void pushFailUrlNull(String tips) {
		popResultView.setVisibility(View.VISIBLE);
		popResultView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.from_top_in));
		popResultView.setBackgroundResource(R.drawable.push_fail_bg);
		popuResultTextView.setText(tips);
		popuResultTextView.setTextColor(Color.parseColor("#473000"));
		popuResultImageView.setImageResource(R.drawable.icon_fail);
		autoHidePopup();
	}

	// 该视频已推送过
	public void hasPushed() {
		popResultView.setVisibility(View.VISIBLE);
		popResultView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.from_top_in));
		popResultView.setBackgroundResource(R.drawable.push_success_bg);
		popuResultTextView.setTextColor(Color.parseColor("#173900"));
		popuResultImageView.setImageResource(R.drawable.icon_success);

		popuResultTextView.setText(getResources()
				.getString(R.string.has_push));
		autoHidePopup();
	}

	private UpDownView.IUpDownView iUpDownView = new UpDownView.IUpDownView() {
		@Override
		public void closeView() {
			finish();
		}
	};

	/**
	 * The bar is shown on the first update and hidden when progress reaches 100.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RUN_PROGRESS:
				if (!mLoadingProgress.isShown()) {
					mLoadingProgress.setVisibility(View.VISIBLE);
				}
				mLoadingProgress.setProgress(msg.arg1);
				if(msg.arg1 == 100){
					mLoadingProgress.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	

	/**
	 * Back closes the activity instead of stepping back through WebView history; other keys return
	 * false and so get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rst = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		default:
			rst = false;
		}
		return rst;
	}
}

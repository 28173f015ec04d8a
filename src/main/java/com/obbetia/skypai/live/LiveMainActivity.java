/*
 * Hosts a WebView that shows a fixed live-TV portal page and treats links with the "skyjia" scheme
 * as commands from the page instead of navigation. A jsPushLive command parses a JSON media
 * description and starts playback through SkyPaiActivity with a URI built from the phone's local
 * address. jsGetSavedChannel and jsSaveChannel run a StickTask that reads or toggles a
 * semicolon-separated list of pinned channel ids in preferences. The task then hands the list back
 * to the page as a Base64 JSON array through javascript:setTopInfo. Connectivity broadcasts reload
 * the portal page, and page-load progress drives a progress bar through a Handler.
 */
package com.obbetia.skypai.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlna.VideoData;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.skyclientcenter.local.util.ToastUtil;
import com.obbetia.skyclientcenter.logic.NewMobileActivity;
import com.obbetia.skyclientcenter.util.PreferencesUtil;
import com.obbetia.skyclientcenter.util.UtilClass;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.skypai.SkyPaiApplication;
import com.obbetia.util.Base64;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMainActivity extends NewMobileActivity {
	/**
	 * Page loaded on start and again on every connectivity broadcast.
	 */
	private final static String CONSTANT_LIVE_URL = "http://live-portal.example/website/live/DLNA.php";
    
	/**
	 * Non-empty, so the live_title resource fallback in initViewData is only reached if this value
	 * is emptied.
	 */
	private final static String CONSTANT_LIVE_NAME = "直播";
	
	/**
	 * Message code shared by mWebChromeClient and progressHandler for progress updates.
	 */
	private final static int RUN_PROGRESS = 0;
	/**
	 * URI scheme that marks a command link; the URI host names the command and the path carries
	 * its argument.
	 */
	private final String SKY_JIA = "skyjia";
	// 直播页面
	private final String JS_PUSH_LIVE = "jsPushLive";
	// 读取列表
	private final String JSGETSAVEDCHANNEL = "jsGetSavedChannel";
	// 保存 置顶项
	private final String JSSAVECHANNEL = "jsSaveChannel";
	// 是否订购手机
	private final String JSGETORDERINFO="jsGetOrderInfo";
	
	private ProgressBar mLoadingProgress;
	private WebView mWebView;
	
	private Context mContext;
	private String url;
	private String name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_web);
		mContext = this;
		initViewData();
		initChildrenView();
		loadUrl(url);
		
		IntentFilter filter=new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		mContext.unregisterReceiver(mReceiver);
	}
	private void initViewData() {
		url = CONSTANT_LIVE_URL;
		name = CONSTANT_LIVE_NAME;
		if(TextUtils.isEmpty(name)){
			name = getResources().getString(R.string.live_title);
		}
	}
	private void initChildrenView() {
	    mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		initializeOptions(mWebView);
		
		mLoadingProgress = (ProgressBar) findViewById(R.id.load_progress);
		mLoadingProgress.setIndeterminate(false);
	}
	private void initializeOptions(WebView webView) {
		if(webView != null){
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true); // 支持js功能
			settings.setLoadsImagesAutomatically(true);
			settings.setUseWideViewPort(true); // 支持屏幕适应网页功能
			settings.setLoadWithOverviewMode(false);
			settings.setSaveFormData(true); // 保存表单数据
			settings.setSavePassword(true); // 保存密码
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 调整初始大小
			
			// User agent string embedding this device's Build.MODEL and Build.DEVICE.
			String ua = "Mozilla/5.0 (Linux; U; Android 4.2.1"
					+ "; zh-cn; " + Build.MODEL + " Build/" + Build.DEVICE
					+ ") AppleWebKit/534.30 (KHTML, like Gecko)"
					+ " Version/4.0 Mobile Safari/534.30";
			settings.setUserAgentString(ua);

			CookieManager.getInstance().setAcceptCookie(true);
			settings.setPluginState(WebSettings.PluginState.ON_DEMAND); // 支持插件
			// 设置是否支持缩放
			settings.setSupportZoom(true);
			settings.setSupportMultipleWindows(false); // 多窗口
			settings.setAppCacheEnabled(true); // 开启appcache存储机制
			settings.setDatabaseEnabled(true); // 开启database存储机制
			settings.setDomStorageEnabled(true);
		}
	}
	/**
	 * Reloads the portal on every connectivity change, including loss of network, without the
	 * availability check that loadUrl applies.
	 */
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mWebView.loadUrl(sanitizeUrl(CONSTANT_LIVE_URL));
			}

		}
	};
	/**
	 * Returns silently on a null url or no active connected network; if the url equals what the
	 * WebView already shows it reloads, otherwise it loads the sanitized url.
	 */
	public void loadUrl(String url) {
		// 不加载空地址
		if (url == null) {
			return;
		}
		int nNetWorkType = checkNetworkType(mContext);
		
		// 没有网络则不进行加载
		if (nNetWorkType == NETWORK_NOT_AVAILABLE) {
			Log.e("LJN", "无法加载直播"+url);
			return;
		}
		Log.e("LJN", "加载直播"+url);
		// 有网则加载
		if(TextUtils.equals(url, mWebView.getUrl())){
			mWebView.reload();
		}else{
			mWebView.loadUrl(sanitizeUrl(url));
		}		
		
	}
	public void reload(){
		mWebView.reload();
	}
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
		@Override
		public void onPageFinished(WebView view, String url) {
		}
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("url=" + url);
			Uri uri = Uri.parse(url);
			if (uri != null && SKY_JIA.equals(uri.getScheme())) {
				pushMediaFromUrl(uri.getHost(), uri.getPath());
				Log.e("LJN", uri.getHost()+uri.getPath());
			} else {
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
	};
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress goes through progressHandler instead of touching the bar directly.
			Message msg = new Message();
			msg.what = RUN_PROGRESS;
			msg.arg1 = newProgress;
			progressHandler.sendMessage(msg);
			super.onProgressChanged(view, newProgress);
		}
	};
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RUN_PROGRESS:
				// Makes the bar visible for any update and hides it again once progress reaches
				// 100.
				if (!mLoadingProgress.isShown()) {
					mLoadingProgress.setVisibility(View.VISIBLE);
				}
				mLoadingProgress.setProgress(msg.arg1);
				if (msg.arg1 == 100) {
					mLoadingProgress.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private String sanitizeUrl(String url) {
		if (url != null) {
			url = (url.startsWith("www.") //
					|| (url.indexOf(":") == -1)) ? //
			("http://" + url) : url;
		}
		return url;
	}
	/**
	 * value is the URI path; dropping its first character removes the leading slash, so
	 * "/{"id":5}" becomes {"id":5}. Unknown command keys do nothing.
	 */
	private void pushMediaFromUrl(String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			value = value.substring(1);
		}

		if(JS_PUSH_LIVE.equals(key)) {
			LiveMedia data = getLiveMedia(value);
			if(data != null) {
				Log.e("LJN", data.url+"");
				VideoData mVideoData = new VideoData(false);
				mVideoData.url = data.url;
				mVideoData.tittle = data.title; 
				// The playback URI is built from the device's local address; getAddr passes an
				// empty string when none is found.
				String CurrentURI = mVideoData.getURI(getAddr());
				Log.i("SkyPaiActivity", "CurrentURI = " + CurrentURI);
				String CurrentURIMetaData = mVideoData.getMediaData(CurrentURI);
				Log.i("SkyPaiActivity", "CurrentURIMetaData = " + CurrentURIMetaData);
				
		        SkyPaiActivity.play(CurrentURI, CurrentURIMetaData);
		        ToastUtil.show(this);
		        
				LogSubmitUtil.BJIPTV(SkyPaiApplication.phoneUuid, data.title, -1);
			}
		} else if(JSGETSAVEDCHANNEL.equals(key)){
			// On SDK 11 and above the task runs on a new cached thread pool rather than
			// AsyncTask's default executor.
			StickTask task = new StickTask(StickTask.STICK_GETTOP);
			if (UtilClass.getAndroidSDKVersion() >= 11) {
				task.executeOnExecutor(Executors.newCachedThreadPool());
			}else{
				task.execute();
			}
		} else if(JSSAVECHANNEL.equals(key)){
			// The JSON argument reaches doInBackground as params[0].
			StickTask task = new StickTask(StickTask.STICK_SETTOP);
			if (UtilClass.getAndroidSDKVersion() >= 11) {
				task.executeOnExecutor(Executors.newCachedThreadPool(), value);
			}else{
				task.execute(value);
			}
		}
		
	}
	/**
	 * Returns an empty string when CommonUtil finds no local address.
	 */
	public String getAddr() {
		String addr = "";
		InetAddress ia = CommonUtil.getLocaleAddress(this);
		if (ia != null) {
			addr = ia.getHostAddress();
		}
		return addr;
	}
	/**
	 * Each field is read on its own, so a missing key leaves only that field null. urllist is read
	 * as a string and parsed again as a JSON array; entries that fail to read are skipped.
	 */
	private class LiveMedia{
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
			String urllist_str = null;
			try {
				urllist_str = object.getString("urllist");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(urllist_str != null) {
				JSONArray urllist_json = null;
				try {
					urllist_json = new JSONArray(urllist_str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(urllist_json != null) {
					int len = urllist_json.length();
					urllist = new ArrayList<String>(len);
					for(int i=0; i<len; i++) {
						try {
							urllist.add(urllist_json.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * Returns null when value does not parse as a JSON object, and pushMediaFromUrl then does
	 * nothing.
	 */
	private LiveMedia getLiveMedia(String value) {
		JSONObject object = null;
		try {
			object = new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(object != null) {
			return new LiveMedia(object);
		}
		return null;
	}
	/**
	 * Only NETWORK_NOT_AVAILABLE is tested in this class; connection types other than mobile and
	 * Wi-Fi are returned as their raw ConnectivityManager type value.
	 */
	public static final int NETWORK_NOT_AVAILABLE = -1;
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WIFI = 1;
	public static int checkNetworkType(Context mContext) {
		int nRet = NETWORK_NOT_AVAILABLE;
		ConnectivityManager mgrConn = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mgrConn.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			nRet = netInfo.getType();
			if (nRet == ConnectivityManager.TYPE_MOBILE) {
				nRet = NETWORK_MOBILE;
			} else if (nRet == ConnectivityManager.TYPE_WIFI) {
				nRet = NETWORK_WIFI;
			}
		}
		return nRet;
	}
	
	/**
	 * type selects whether doInBackground only reads the pinned list or toggles one id.
	 * Preferences are accessed off the UI thread, and onPostExecute reports back to the page.
	 */
	private class StickTask extends AsyncTask<String, Void, Stick> {
		public static final String STICK_GETTOP = "STICK_GETTOP";
		public static final String STICK_SETTOP = "STICK_SETTOP";
		
		private String type = "";
		public StickTask(String type){
			this.type = type;
		}
		@Override
		protected Stick doInBackground(String... params) {
			Stick stick = null;
			if(type.equals(STICK_GETTOP)){
				stick = StickUtil.getTopString(LiveMainActivity.this, null);
			} else if(type.equals(STICK_SETTOP)) {
				stick = StickUtil.setTopString(LiveMainActivity.this, params[0]);
			}
			return stick;
		}

		@Override
		protected void onPostExecute(Stick result) {
			super.onPostExecute(result);
			if (result != null) {
				// Sends the Base64 list to the page's setTopInfo function. A read-only request
				// produces a null type, so no toast follows it.
				mWebView.loadUrl("javascript:setTopInfo('" + result.result + "')");
				
				if(result.type == null) return;
				switch (result.type) {
				case SETTING:
					ToastUtil.show(LiveMainActivity.this, "置顶成功");
					break;
				case CANCEL:
					ToastUtil.show(LiveMainActivity.this, "取消成功");
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * result holds the Base64 JSON array of pinned ids; type holds the toggle outcome, or null for
	 * a plain read or a failed toggle.
	 */
	private static class Stick {
		String result;
		StickType type;
	}
	private enum StickType{
		CANCEL, SETTING
	}
	/**
	 * 频道置顶
	 * 
	 */
	public static class StickUtil {
		/**
		 * Synchronized so toggles from tasks on separate pools do not interleave their
		 * read-modify-write of the preference. A missing "id" gives optInt's 0. On a JSON error
		 * the preference is left unchanged and type stays null, but the current list is still
		 * returned.
		 */
		public synchronized static Stick setTopString(Context context, String value) {
			// JSON串 {"id":serviceid}
			Stick stick = new Stick();
			try {
				JSONObject json = new JSONObject(value);
				int id = json.optInt("id");

				String topString = PreferencesUtil.getInstance(context).getString("KEY_JS_SAVE_CHANNEL");
				StringBuffer sb = new StringBuffer(topString);
				stick.type = addString(id, sb);
				Log.e("ai", "[setTopString]sb=" + sb.toString());
				PreferencesUtil.getInstance(context).put("KEY_JS_SAVE_CHANNEL", sb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return getTopString(context, stick);
		}

		/**
		 * Turns the stored list into a JSON array of strings: "7;3;" splits to 7 and 3 and becomes
		 * ["7","3"]. An empty string splits to one empty entry, giving [""]. A bare ";" splits to
		 * nothing, so the fallback supplies [""].
		 */
		public static Stick getTopString(Context context, Stick stick) {
			String ping = PreferencesUtil.getInstance(context).getString("KEY_JS_SAVE_CHANNEL");
			StringBuffer pingSb = new StringBuffer();
			String[] arr = ping.split(";");
			for(int i=0;i<arr.length;i++) {
				if(i==0) {
					pingSb.append("[");
				}
				pingSb.append("\"").append(arr[i]).append("\"");
				if(i==arr.length-1) {
					pingSb.append("]");
				} else {
					pingSb.append(",");
				}
			}
			if(pingSb.length()==0) {
				pingSb.append("[\"\"]");
			}

			System.out.println("pingSb.toString()=" + pingSb.toString());
			String encodeParams = Base64.encodeToString(pingSb.toString().getBytes());
			if (stick == null) {
				stick = new Stick();
			}
			stick.result = encodeParams;
			return stick;
		}

		/**
		 * The list is kept as "id;id;...;". Prepending ";" lets every id be matched as ";id;", so
		 * 7 does not match inside 17. For buffer "3;7;" and id 7 the id is removed, leaving "3;",
		 * and the result is CANCEL. For id 5 the buffer becomes "5;3;7;" with the new id first,
		 * and the result is SETTING.
		 */
		public static StickType addString(int id, StringBuffer buffer) {
			String str = buffer.toString();
			StickType type;
			if ((";" + str).contains(";" + id + ";")) {
				String temp = String.valueOf(id);
				str = (";" + str).replaceFirst(";" + temp + ";", ";").substring(1);
				type = StickType.CANCEL;
			} else {
				StringBuffer buf = new StringBuffer(String.valueOf(id));
				buf.append(";").append(str);
				str = buf.toString();
				type = StickType.SETTING;
			}
			// Writes the result into the caller's buffer in place; setTopString then saves that
			// buffer.
			buffer.replace(0, buffer.length(), str);
			return type;
		}
	}
}

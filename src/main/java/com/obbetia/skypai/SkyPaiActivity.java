/*
 * Hosts the app's main screen. It has a tab bar whose pages are embedded child activities, a
 * sliding side menu, and a remote-control panel that drives a DLNA renderer over UPnP through the
 * control point of a bound main service. The bound service reports discovered renderers through
 * callbacks that fill the device list. Choosing a device in setRemoteService stores that device's
 * AVTransport and RenderingControl services, plus the control point, in static fields. The play,
 * pause, stop, seek, volume and mute actions all read those fields and do nothing while they are
 * null. Playback position is polled once a second through a Handler, while transport state arrives
 * both by GENA subscription and by polling. A persistent notification mirrors the connected device
 * and sends its button presses back to this activity as broadcasts.
 */
package com.obbetia.skypai;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.gridappwall.GridAppWall;
import com.qq.e.gridappwall.GridAppWallListener;
import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.dlnacontrol.DeviceListAdapter;
import com.obbetia.dlnacontrol.IService;
import com.obbetia.dlnacontrol.MainService;
import com.obbetia.dongle.DongleConfigActivity;
import com.obbetia.localmedia.LocalMedia;
import com.obbetia.localmedia.LocalMedioPageAdapter;
import com.obbetia.localmedia.MusicBrowseAsyncTask;
import com.obbetia.skyclientcenter.homepage.MDSries;
import com.obbetia.skypai.collection.CollectionActivity;
import com.obbetia.skypai.live.LiveMainActivity;
import com.obbetia.skypai.mainpage.SkyMainPageActivity;
import com.obbetia.skypai.mainpage.UpdateHomePageInfoService;
import com.obbetia.skypai.moviehistory.MovieHistoryActivity;
import com.obbetia.skypai.provider.DataBaseUtil.HistoryData;
import com.obbetia.skypai.search.SearchActivity;
import com.obbetia.skypai.update.UpdateCallback;
import com.obbetia.skypai.update.UpdateInfo;
import com.obbetia.skypai.update.UpdateManager;
import com.obbetia.skypai.update.VersionCheckerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpHeaders;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Activity group whose content frame swaps between embedded tab activities and the DLNA control
 * layout. It is also the click listener for tabs, header and side-menu items, and the update
 * callback that raises new-version badges.
 */
@SuppressWarnings("deprecation")
public class SkyPaiActivity extends ActivityGroup implements OnClickListener, UpdateCallback {
	public static final String DEBUG_TAG = "SkyPaiActivity";
	/**
	 * Handler message codes. ACTION_UPDATE_POSITION drives the one-second position poll, and
	 * ACTION_UPDATE_SEEKING_STATE clears isSeeking after a seek completes.
	 */
	public static final int ACTION_UPDATE_POSITION = 1;
	public static final int ACTION_UPDATE_SEEKING_STATE = 2;
	/**
	 * Milliseconds, used both as the polling period and as the delay between a seek response and
	 * clearing isSeeking.
	 */
	public static final int UPDATE_INTERVAL = 1000;
	/**
	 * ID：用于唯一标识您的应用
	 */
	public static final String APP_ID = "YOUR_APP_ID";

	/**
	 * ID：Banner广告位ID
	 */
	public static final String BANNER_ID = "YOUR_BANNER_ID";
	public static final String INTER_ID = "YOUR_INTER_ID";
	public static final String APP_WALL_ID = "YOUR_APP_WALL_ID";
	private AdView bannerAD;
	/**
	 * Volume units added or removed per step; every computed target is clamped into 0..100 before
	 * SetVolume is sent.
	 */
	public static final int VOLUME_STEP = 5;
	/**
	 * Single notification id shared by every notify and by the cancel in onDestroy, so the one
	 * ongoing notification is replaced in place rather than duplicated.
	 */
	private static final int ONGOING_ID = 0;
	/**
	 * A drag must move more than 150 px on one axis before the remote_control gesture locks into
	 * volume or seek mode; the same value divides the drag distance into extra volume steps.
	 */
	public static final int POSITIVE_PIXEL_STEP = 150;
	public static final int NEGATIVE_PIXEL_STEP = -150;
	/**
	 * Tags stored in mAdjust to record which gesture a drag locked into; 0, set on ACTION_DOWN,
	 * means no gesture yet.
	 */
	public static final int VOL_ADJUST = 9;
	public static final int SCHEDULE_ADJUST = 10;
	/**
	 * Local copy of the renderer's mute state, overwritten by getMute results, flipped by the
	 * notification MUTE action and by a successful setMute.
	 */
	private boolean isMute = false;
	/**
	 * Read by getVolume: 1 raises by one step, 0 lowers by one step, any other value only records
	 * the fetched volume in currentVolume.
	 */
	int volume_change_status = -1;
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentview;
 	private SeekBar mSeekBar;
 	private int mSeekProgress;
	private TextView current_time;
	private TextView total_duration;
	/**
	 * Local view of playback that the play/pause toggles branch on; transport-state callbacks also
	 * overwrite it, so it follows the renderer as well as local clicks.
	 */
	private boolean isPlaying = false;
	/**
	 * True from the moment the user starts dragging the seek bar until one interval after the seek
	 * request succeeds or fails.
	 */
	private boolean isSeeking = false;
	private boolean isSeekOk = true;
	/**
	 * Compared with the drag target when the seek bar is released; starting at -1 makes any target
	 * of zero or more count as a forward seek.
	 */
	private long mElapsedTimeSeconds = -1;
	private boolean isSeekingForward = true;
	/** AVTransport subscriptions failed in a row; the third ends the retries. */
	private int mSubscribeFailures = 0;
	private int mFrom;
	private int mAdjust;
	private TextView mAbout;
	private ImageView mSlidingTipsNew;
	private ImageView mHeadTipsNew;
	private TextView mSlidingMenuTextHistory;
	private TextView mSlidingMenuTextCollection;
	private TextView mSlidingMenuTextVersion;
	private TextView mSlidingMenuTextDondle;
	private UpdateManager mUpdateManager;
	/**
	 * Written by the GetPositionInfo callback on a UPnP thread and read by updateProgress on the
	 * UI thread; a duration of "00:00:00" disables the seek bar.
	 */
	private String mCurrentTime = "00:00:00";
	private String mTotalDuration = "00:00:00";

	/**
	 * True from ACTION_DOWN until the first axis passes the pixel threshold, so only one gesture
	 * mode can be chosen per touch.
	 */
	private boolean mTouchFlag;

	/**
	 * Columns for the history lookup in setHistory; only the row count of the resulting cursor is
	 * used.
	 */
	private static final String[] projection = new String[] {
		"Id",
		"thumb",
		"title",
		"actor",
		"score",
		"currentTime",
		"IndexVaule",
		"date",
		"_id",
		"account_id",
		"webUrl",
		"duration",
		"count",
		"score"
	};
	/**
	 * Selection that matches history rows by their Id column, with the series id passed as the
	 * single argument.
	 */
	private static final String where = "Id=?";
 	/**
 	 * Static so the static setHistory can query the provider; it stays null until onCreate has run
 	 * at least once.
 	 */
 	private static ContentResolver mResolver;
	public SkyBackPressedReceiver receiver;
	private ImageView play_pause;
	private ImageView mute;
	private LinearLayout stop;
	private FrameLayout mBody;
	private LinearLayout mControlLayout;
	private LinearLayout mAppwallLayout;
	private TextView mTabMain;
	private TextView mTabLive;
	private TextView mTabControl;
	private TextView mTabLocal;
	/**
	 * View id of the tab currently shown. It starts at 0, which no case in clearTab or setTab
	 * matches, so the first switch only highlights the new tab.
	 */
	private int currentId;
	private Intent mTabMainIntent;
	private Intent mTabLiveIntent;
	private Intent mTabLocalIntent;
	private TextView mHeadText;
	private ImageView mHeadSearch;
	private ImageView mSlidingImageView;
	SlidingMenu mSlidingMenu;
	private static OnPositionInfoUpdated mOnPositionInfoUpdated = null;


	private TextView share_prompt;
	private ListView remote_control;
	private DeviceListAdapter mAdapter;
	private ListView mDeviceList;
	UpnpHeaders headers;
	ArrayList<RemoteDevice> mDevices;
	/**
	 * Binder of the main service, assigned on connect and cleared on disconnect; every use checks
	 * it for null first.
	 */
	private static IService mIService = null;
    /**
     * Set only by setRemoteService from the selected device; findService yields null when the
     * device lacks that service, which disables the matching actions.
     */
    public static RemoteService mAvTransportService = null;
    public static RemoteService mRenderingControlService = null;
	/**
	 * Obtained from the main service's UPnP service in setRemoteService; every action object in
	 * this class is executed on it.
	 */
	public static ControlPoint mControlPoint = null;
	private static int currentprogress = 0;
	public static DLNAService mService = null;
	
	/**
	 * The order of steps matters here. The sliding menu and views are set up before the services
	 * are bound, and the notification is built inside onCreate. Service-connection callbacks only
	 * arrive after onCreate returns, and their device selection writes into share_prompt,
	 * contentview and notification, so those must already exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sky_pai);
		bannerContainer = (RelativeLayout) this.findViewById(R.id.bannercontainer);
		mResolver = this.getContentResolver();

		receiver = new SkyBackPressedReceiver();
		// Usage record sent at startup with an empty device name; setRemoteService sends another
		// record carrying the chosen device's friendly name.
		LogSubmitUtil.BJSoftwareUseInfo(SkyPaiApplication.phoneUuid
				, SkyPaiApplication.phoneType
				, SkyPaiApplication.phoneName
				, SkyPaiApplication.softCustomizedVersion
				, ""//devicename
				, SkyPaiApplication.softVerison//softVerison
				, "");//updateSoftVariable

		initSlidingMenu();

		initIntent();

        initView();
        bindDlnaService();
        // Opens the home tab first, which also sets currentId and highlights that tab.
        setBody(R.id.home_tab_main, mTabMainIntent);
        
		startUpdateCheck();
		checkerDialog = new VersionCheckerDialog(this);
		
		// Registers the SKY_BACK receiver; unRegisterReceiver in onDestroy removes it again.
		registerReceiver();

		//update main page info
		mHandler.postDelayed(UpdateHomepageRunnable, 2000);
		// init notification
		showMyNotification();
		
		// showMyNotification only wires the STOP, PLAY_PAUSE, VOL_UP, VOL_DOWN and MUTE buttons.
		// LOGO switches to the control tab, and TITLE matches no branch in the receiver, so it is
		// only logged.
		IntentFilter mNotificationIntentFilter = new IntentFilter();
		mNotificationIntentFilter.addAction("STOP");
		mNotificationIntentFilter.addAction("PLAY_PAUSE");
		mNotificationIntentFilter.addAction("VOL_UP");
		mNotificationIntentFilter.addAction("VOL_DOWN");
		mNotificationIntentFilter.addAction("MUTE");
		mNotificationIntentFilter.addAction("LOGO");
		mNotificationIntentFilter.addAction("TITLE");
		
		registerReceiver(mNotificationReceiver,mNotificationIntentFilter);
	}
	/**
	 * Builds the ongoing notification with a custom RemoteViews layout. Each button sends a
	 * broadcast with its own action; the request codes are all 0, but the actions differ, so each
	 * button gets a distinct PendingIntent. Later code edits contentview and calls notify again
	 * with the same id to swap icons or show the connected device.
	 */
	private void showMyNotification() {

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        int icon = R.drawable.ic_launcher;
        CharSequence notificationText = "欢迎使用DLNA遥控器！";
        long notificationtime= System.currentTimeMillis();
        notification = new Notification(icon, notificationText, notificationtime);
        
        // FLAG_NO_CLEAR keeps the notification through a clear-all; only the cancel in onDestroy
        // removes it.
        notification.flags = Notification.FLAG_NO_CLEAR;  //设置为不能被取消的常驻运行
        
        //自定义常驻状态栏
        contentview= new RemoteViews(getPackageName(), R.layout.notification_layout);

        // Tapping the notification body brings this activity back.
        Intent intent = new Intent(this, SkyPaiActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intent, 1);

        notification.contentView = contentview;
        
        // 添加事件监听函数
        contentview.setOnClickPendingIntent(R.id.stop_button, PendingIntent.getBroadcast(
	        		this, 0, new Intent("STOP"), PendingIntent.FLAG_UPDATE_CURRENT));  
        
        contentview.setOnClickPendingIntent(R.id.play_pause_button, PendingIntent.getBroadcast(
	        		this, 0, new Intent("PLAY_PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT));
        
        contentview.setOnClickPendingIntent(R.id.vol_up_button, PendingIntent.getBroadcast(
	        		this, 0, new Intent("VOL_UP"), PendingIntent.FLAG_UPDATE_CURRENT));
        
        contentview.setOnClickPendingIntent(R.id.vol_down_button, PendingIntent.getBroadcast(
	        		this, 0, new Intent("VOL_DOWN"), PendingIntent.FLAG_UPDATE_CURRENT));
        
        contentview.setOnClickPendingIntent(R.id.mute_button, PendingIntent.getBroadcast(
	        		this, 0, new Intent("MUTE"), PendingIntent.FLAG_UPDATE_CURRENT));

        notification.contentIntent = pendingIntent;
        
        //显示在通知栏里
        notificationManager.notify(ONGOING_ID, notification);
	} 
	/**
	 * 初始化Intent
	 */
	private void initIntent(){
		// Reused by setBody, which hands them to the LocalActivityManager under the tab's view id.
		mTabLocalIntent=new Intent(this,LocalMedia.class);
        mTabMainIntent=new Intent(this,SkyMainPageActivity.class);
        mTabLiveIntent=new Intent(this,LiveMainActivity.class);
	}
	private RelativeLayout bannerContainer;

	/**
	 * Runs on every onResume. Emptying the container first keeps at most one banner in it; the
	 * listener callbacks only log.
	 */
	private void showBannerAD() {
		bannerAD = new AdView(this, AdSize.BANNER, APP_ID, BANNER_ID);
		bannerAD.setAdListener(new AdListener() {

			@Override
			public void onNoAd() {
				Log.i("admsg:", "Banner AD LoadFail");
			}

			@Override
			public void onBannerClosed() {
				Log.i("admsg:", "Banner AD Closed");
			}

			@Override
			public void onAdReceiv() {
				Log.i("admsg:", "Banner AD Ready to show");
			}

			@Override
			public void onAdExposure() {
				Log.i("admsg:", "Banner AD Exposured");
			}

			@Override
			public void onAdClicked() {
				Log.i("admsg:", "Banner AD Clicked");
			}
		});
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		Log.i("bannerAD", "--------------------ADDDDDDDDDDDDDD");
		bannerAD.fetchAd(new AdRequest());
	}

	/**
	 * 初始化侧滑
	 */
	private void initSlidingMenu(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screen_width = metric.widthPixels;  // 屏幕宽度（像素）
		// With integer arithmetic a 1080 px wide screen gives 1080 * 9 / 20 = 486 px for the menu.
		int sliding_width = screen_width *9 / 20;//菜单总宽度=9/20屏幕宽度

        //设置slidingmenu的属性
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        //设置触摸屏幕的模式
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        //设置滑动菜单视图的宽度
        mSlidingMenu.setBehindWidth(sliding_width);
        //设置渐入渐出效果的值
        mSlidingMenu.setFadeDegree(0.8f);
        //将滑动菜单附加到Activity上
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        //为滑动菜单设置布局文件
        mSlidingMenu.setMenu(R.layout.slindingmenu);

        //侧滑界面中添加点击事件和图标
        //dongle初始化
        mSlidingMenuTextDondle = (TextView) findViewById(R.id.TextView_dongle);
        // These lookups go through the activity's window, so they depend on setMenu and
        // attachToActivity having already placed the menu layout there.
        mSlidingMenuTextDondle.setOnClickListener(this);
        //版本信息
        mSlidingMenuTextVersion = (TextView) findViewById(R.id.TextView_version);
        mSlidingMenuTextVersion.setOnClickListener(this);
 		mSlidingTipsNew=(ImageView) findViewById(R.id.sliding_tips_new);
        //收藏
        mSlidingMenuTextCollection = (TextView) findViewById(R.id.TextView_collection);
        mSlidingMenuTextCollection.setOnClickListener(this);
        //观影历史
        mSlidingMenuTextHistory = (TextView) findViewById(R.id.TextView_history);
        mSlidingMenuTextHistory.setOnClickListener(this);
        mAbout = (TextView) findViewById(R.id.TextView_about);
        mAbout.setOnClickListener(this);
	}

	private VersionCheckerDialog checkerDialog;

	//版本升级处理，目前只检测
	private void startUpdateCheck() {
		// Registers this activity for update notifications; stopUpdateCheck in onDestroy
		// unregisters it.
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.RegisterUpdateCallback(this);
	}

	//版本升级服务反注册
	private void stopUpdateCheck() {
		mUpdateManager.UnRegisterUpdateCallback(this);
	}

	@Override
	public void NewVersionNotify(UpdateInfo info) {
		Log.i(DEBUG_TAG, "----Newversion---notifiy---hasNewVersion = " + mUpdateManager.hasNewVersion());
		if(mUpdateManager.hasNewVersion()) {
			updateTipImageView(true);
			checkerDialog.show();
		}
	}

	/**
	 * Keeps the header badge and the side-menu badge in step; tapping the version item hides both.
	 */
	public void updateTipImageView(boolean visible) {
		if(visible) {
			mHeadTipsNew.setVisibility(View.VISIBLE);
			mSlidingTipsNew.setVisibility(View.VISIBLE);
		} else {
			mHeadTipsNew.setVisibility(View.GONE);
			mSlidingTipsNew.setVisibility(View.GONE);
		}
	}

	/**
	 * Fires an asynchronous GetPositionInfo and then immediately shows the values left by the
	 * previous response, so the display trails the renderer by about one interval. It re-posts
	 * itself every second only while mTotalDuration is non-null; a null duration ends the chain
	 * until setRemoteService starts it again.
	 */
	private void updateProgress() {
		if(mAvTransportService != null) {
			getPositionInfo();//update current time

			current_time.setText(mCurrentTime);
			total_duration.setText(mTotalDuration);
			if(mTotalDuration != null) {
				// The bar works in whole seconds. For example, "00:03:20" converts to 200, so max
				// 200 and progress 75 mean 01:15 of 03:20.
				mSeekBar.setMax((int) ModelUtil.fromTimeString(mTotalDuration));
				mSeekBar.setProgress((int) ModelUtil.fromTimeString(mCurrentTime));
				if (mTotalDuration.equals("00:00:00"))
				{
					mSeekBar.setEnabled(false);
				}
				else
				{
					mSeekBar.setEnabled(true);
				}
				mHandler.sendEmptyMessageDelayed(ACTION_UPDATE_POSITION, UPDATE_INTERVAL);
			}
		}
	}

	private void initView() {

        //底部标签初始化
        mTabMain = (TextView) findViewById(R.id.home_tab_main);
        mTabLive = (TextView) findViewById(R.id.home_tab_live);
        mTabControl = (TextView) findViewById(R.id.home_tab_control);
        mTabLocal = (TextView) findViewById(R.id.home_tab_local);
        //内容体
        mBody=(FrameLayout) findViewById(R.id.tab_body);
        mControlLayout=(LinearLayout) findViewById(R.id.dlna_control_layout);
        //标题
        mHeadText=(TextView) findViewById(R.id.head_text);
        //侧滑栏开启控制
        mSlidingImageView=(ImageView) findViewById(R.id.head_slidememu);
 		mSlidingImageView.setOnClickListener(this);
 		mHeadTipsNew=(ImageView) findViewById(R.id.head_tips_new);
        //搜索控制
        mHeadSearch=(ImageView) findViewById(R.id.head_search);
        mHeadSearch.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SkyPaiActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
       
        
        //点击事件和图标监听
        mTabLocal.setOnClickListener(this);
        mTabControl.setOnClickListener(this);
        mTabLive.setOnClickListener(this);
        mTabMain.setOnClickListener(this);

        current_time = (TextView) findViewById(R.id.current_time);
 		total_duration = (TextView) findViewById(R.id.total_duration);
 		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
 		mSeekBar.setEnabled(false);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Only recorded; nothing else reads it.
			private boolean bStartTracking = false;
			private int mProgress =0;
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Only user drags rewrite the time label, so the setProgress calls from
				// updateProgress do not disturb it.
				if(fromUser) {
					//收听进度改变
					mProgress=progress;
					current_time.setText(ModelUtil.toTimeString(mProgress));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				bStartTracking = true;
				isSeeking = true;
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the target differs from mElapsedTimeSeconds. Dropping the thumb
				// at 300 sends seek("00:05:00") and records the direction.
				mSeekProgress = mProgress;
				bStartTracking = false;

				if (mElapsedTimeSeconds < mProgress) {
					isSeekingForward = true;
				} else if (mElapsedTimeSeconds > mProgress) {
					isSeekingForward = false;
				} else {
					return;
				}
				seek(ModelUtil.toTimeString(mProgress));
				isSeekOk = false;
			}
 		});

 		play_pause = (ImageView) findViewById(R.id.play_pause);
 		stop = (LinearLayout) findViewById(R.id.stop);
 		mute = (ImageView) findViewById(R.id.mute);
 		share_prompt = (TextView) findViewById(R.id.share_prompt);
 		remote_control = (ListView) findViewById(R.id.remote_control);
 		
 		play_pause.setOnClickListener(dlnaControlClick);
 		stop.setOnClickListener(dlnaControlClick);
 		mute.setOnClickListener(dlnaControlClick);
 		share_prompt.setOnClickListener(this);
 		
 		remote_control.setOnTouchListener(new OnTouchListener() {
 			float x=0;
 			float y=0;
 			float offsetX=0;
 			float offsetY=0;
 			public boolean onTouch(View v, MotionEvent event) {
 				
 				switch (event.getAction()) {
 					case MotionEvent.ACTION_DOWN:
 						x = event.getX();
 						y = event.getY();
			          
 						// Raw pixel coordinates relative to the list. A press right of 450 or
 						// below 330 hides the device list before the gesture is tracked.
 						if((x > 450 ) || (y > 330 )) { //not control region
 							deviceListHide();
 						}
 						mTouchFlag = true;
 						mAdjust = 0;
 						break;
		          case MotionEvent.ACTION_UP:
		        	  Log.i("totem", "mAdjust="+mAdjust);
		        	  // Decided on lift from the last offsets. A drag up (negative Y) raises the
		        	  // volume and a drag down lowers it, scaled by distance in remote_set_Volume.
		        	  // A horizontal drag seeks a twentieth of the track forward or back.
		        	  if(mAdjust==VOL_ADJUST){
						  if(offsetY > 0){
		        			  remote_set_Volume(false,offsetY);
		        		  }else if(offsetY < 0){
		        			  remote_set_Volume(true,offsetY);
		        		  }
		        	  }else if(mAdjust==SCHEDULE_ADJUST){
		        		  if(offsetX >0){
		        			  remote_getPositionInfo(true);		        			 
		        		  }else if(offsetX <0){
		        			  remote_getPositionInfo(false);
		        		  }
		        	  }
 						break;
		          case MotionEvent.ACTION_MOVE:
		        	  	// Offsets are measured from the ACTION_DOWN point, not from the previous
		        	  	// move event.
		        	  	offsetX = event.getX() - x;
 						offsetY = event.getY() - y;
 						if(mTouchFlag){
 							// The vertical axis is tested first, so a diagonal drag that passes
 							// both thresholds becomes a volume gesture. Clearing mTouchFlag locks
 							// the choice for the rest of the touch.
 							if(offsetY > POSITIVE_PIXEL_STEP || offsetY < NEGATIVE_PIXEL_STEP){
 								mAdjust=VOL_ADJUST;
 								mTouchFlag = false;
 							}else if(offsetX > POSITIVE_PIXEL_STEP || offsetX < NEGATIVE_PIXEL_STEP){
 								mAdjust=SCHEDULE_ADJUST;
 								mTouchFlag = false;
 							}
 						}
 						break;
 					}
 				// Returning false leaves the ListView's own touch handling in place.
 				return false;
 			}
 		});

		// Opens the grid app wall anchored to the tapped view; its listener only logs.
		mAppwallLayout=(LinearLayout) findViewById(R.id.app_wall_layout);
        mAppwallLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				GridAppWall gw=new GridAppWall(APP_ID, APP_WALL_ID, SkyPaiActivity.this, new
		        GridAppWallListener() {
					@Override
					public void onAdPresent() {
						Log.i("Demo", "Grid Present");
					}
 
					@Override
					public void onAdFailed(int errorCode) {
						Log.i("Demo", "Grid Fail");
					}
					
					@Override
					public void onAdDismissed() {
						Log.i("Demo", "Grid Dismissed");
					}
				});
		        gw.showRelativeTo(view);
			}
		});
        
	}

	/**
	 * Null until the DLNA service binding connects, and null again after it disconnects.
	 */
	public static DLNAService getDlnaService() {
		return mService;
	}

	/**
	 * Listener shape for playback time updates: the duration string, and the position as a string
	 * plus its value in seconds.
	 */
	public interface OnPositionInfoUpdated{
		void onDurationUpdated(String duration);
		void onCurrentPositionUpdate(String position, long seconds);
	}

	/**
	 * Registered without a handler, so it runs on the main thread. Each branch that changes a
	 * button icon re-posts the notification under ONGOING_ID for the change to appear.
	 */
	private BroadcastReceiver mNotificationReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("totem",intent.getAction());
			String action=intent.getAction(); 
			if(action.equals("STOP")) {
				local_stop();
				isPlaying = false;
				LocalMedioPageAdapter.musicTask.mAutoFlag = false;
				// Change Notification Button Status
				contentview.setImageViewResource(R.id.play_pause_button, R.drawable.w_play);
				notification.contentView = contentview;
				notificationManager.notify(ONGOING_ID,notification);
 			} else if(action.equals("PLAY_PAUSE")) {
				// Branches on the shared isPlaying, which transport-state callbacks also update,
				// so the button follows the renderer's last reported state.
				if(isPlaying) {
					pause();
 					// Change Notification Button Status
					contentview.setImageViewResource(R.id.play_pause_button, R.drawable.w_play);
					isPlaying = false;
 				} else {
					play();
 					// Change Notification Button Status
					contentview.setImageViewResource(R.id.play_pause_button, R.drawable.w_pause);
					isPlaying = true;
 				}
				notification.contentView = contentview;
				notificationManager.notify(ONGOING_ID,notification);
 			} else if(action.equals("VOL_UP")) {
 				// One VOLUME_STEP per press, read-modify-write against the renderer's current
 				// volume.
 				remote_set_Volume(true);
 			} else if(action.equals("VOL_DOWN")) {
				remote_set_Volume(false);
			} else if(action.equals("MUTE")) {
 				// The icon and isMute change before the request. remote_setMute does not report
 				// back, so they show what was requested.
 				isMute = !isMute;
 				// Change Notification Button Status
 				if(isMute) {
					contentview.setImageViewResource(R.id.mute_button, R.drawable.w_mute);
				} else {
					contentview.setImageViewResource(R.id.mute_button, R.drawable.w_unmute);
				}
				remote_setMute(isMute);
				notification.contentView = contentview;
				notificationManager.notify(ONGOING_ID,notification);
 			} else if(action.equals("LOGO")) {
                loadingControlView(R.id.home_tab_control);
			}
		}
	};

	/**
	 * Created on the main thread, so both messages are handled there. The position case re-arms
	 * itself through updateProgress, and the seeking case ends the isSeeking window.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case ACTION_UPDATE_POSITION:
				{
 					updateProgress();
				}
				break;
				case ACTION_UPDATE_SEEKING_STATE:
				{
					isSeeking = false;
				}
			}
			return false;
		}
 	});

	/**
	 * Posted two seconds after onCreate. It starts the home-page update service unless the
	 * activity is already finishing.
	 */
	private Runnable UpdateHomepageRunnable = new Runnable() {
		@Override
		public void run() {
			if(!isFinishing()) {
				Intent serviceintent = new Intent(SkyPaiActivity.this, UpdateHomePageInfoService.class);
				serviceintent.putExtra("action", "intent.action.HOME_UPDATE_START");
 				startService(serviceintent);
 			}
		}
	};

	/**
	 * Ignored entirely without an AVTransport service. Play/pause flips isPlaying and the icon
	 * right away without waiting for the response, while stop resets the icon only on success.
	 */
	private View.OnClickListener dlnaControlClick =  new View.OnClickListener() {
		public void onClick(View v) {
			if(mAvTransportService != null) {
				switch (v.getId()) {
					case R.id.stop:
 						stop();
						LocalMedioPageAdapter.musicTask.mAutoFlag = false;
						break;
					case R.id.play_pause:
						if (isPlaying) {
							pause();
							isPlaying = false;
							play_pause.setImageResource(R.drawable.remote_play);
						} else {
							play();
							isPlaying = true;
							play_pause.setImageResource(R.drawable.remote_pause);
						}
						break;
					case R.id.mute:
						setMute(!isMute);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Device discovery wiring begins only once the main service connects, because
	 * getDLNADeviceList reads the renderer list from its binder.
	 */
	private ServiceConnection mMainServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			Log.i(DEBUG_TAG, " ***mMainServiceConnection---onServiceDisconnected ");
			mIService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mIService = (IService) service;
			Log.i(DEBUG_TAG, " ***mMainServiceConnection---onServiceConnected ");
			getDLNADeviceList();
		}
	};

	/**
	 * Holds the DLNA service for getDlnaService; the binder is cast to DLNAService.ServiceBinder.
	 */
	private ServiceConnection mDlnaServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(DEBUG_TAG, "---mDlnaServiceConnection....onServiceConnected.");
			mService = ((DLNAService.ServiceBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.i(DEBUG_TAG, "---mDlnaServiceConnection....onServiceDisconnected.");
			mService = null;
		}
	};

	/**
	 * On each resume it re-shows the banner and re-syncs the selection with the device the main
	 * service reports, falling back to the first device when nothing is selected.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showBannerAD();

		if(mAdapter != null && mAdapter.getCount() > 0) {
			//设置主服务dongle选项
			if (mIService != null) {
				setSelectDeviceByMainService(mIService.getSelectedDevice());
			}

			//未选中设备时，默认选择第0个
			if (mAdapter.getSelectItem() == -1) {
				setRemoteService(0, true);
			}
		}
	}
	
	/**
	 * No menu resource is inflated; returning true still lets the menu key reach
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.sky_menu_about:
				this.startActivity(new Intent(this, AboutActivity.class));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private int currentVolume;

	/**
	 * Fetches the renderer volume, then on the UI thread applies volume_change_status. For
	 * example, 98 with status 1 gives 103, which is clamped to 100 before SetVolume.
	 */
	public void getVolume() {
		Log.v(DEBUG_TAG, "getVolume");
		if(mRenderingControlService != null) {
			GetVolume getVolume = new GetVolume(mRenderingControlService) {

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e(DEBUG_TAG, "getVolume failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 final int volume) {
					Log.i(DEBUG_TAG, "getVolume received, currentVolume: " + volume);
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							currentVolume = volume;
							if(volume_change_status == 1) {
								int tmpVolume = currentVolume + VOLUME_STEP;
								if(tmpVolume > 100) {
									tmpVolume = 100;
								}
								setVolume(tmpVolume);
							} else if(volume_change_status == 0) {
								int	tmpVolume = currentVolume - VOLUME_STEP;
								if(tmpVolume < 0 ) {
									tmpVolume = 0;
								}
								setVolume(tmpVolume);
							}
						}
					});

				}
			};
			mControlPoint.execute(getVolume);
		}
	}

	/**
	 * Must run after mDevices has been read from the main service, which getDLNADeviceList does
	 * just before calling it. Tapping a row selects it, pushes the choice to the service and hides
	 * the list.
	 */
	private void initListView() {
		mDeviceList  = (ListView) findViewById(R.id.device_list);
		mAdapter = new DeviceListAdapter(this);
		mAdapter.addAll(mDevices);

		mDeviceList.setAdapter(mAdapter);

		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mAdapter.getData() != null) {
					mAdapter.setSelectItem(position);
					setRemoteService(position, true);
					deviceListHide();
				}
			}
		});

		if(mAdapter.getCount() > 0) {
			//设置主服务dongle选项
			if (mIService != null) {
				setSelectDeviceByMainService(mIService.getSelectedDevice());
			}

			//设置对应的remote service引用，首次启动如果均不匹配，则给默认值为0
			if (mAvTransportService == null || mAdapter.getSelectItem() == -1) {
				setRemoteService(0, true);
			}
		}
	}

	/**
	 * The order here matters. The selection is recorded and shown first, then pushed to the
	 * service. After that the two renderer services and the control point are resolved, and only
	 * then are the queries issued. setToService is false when the choice came from the main
	 * service, so that choice is not sent back to it.
	 */
	private void setRemoteService(int position, boolean setToService) {
		Log.i(DEBUG_TAG, "****************setRemoteService ---position = " + position);
		mAdapter.setSelectItem(position);

		// Every selection shows its name in the prompt and notification; only a user or auto
		// selection, with the main service bound, pushes the name to the service and usage log.
		share_prompt.setText("已连接：" + mAdapter.getData().get(position).getDetails().getFriendlyName());
		contentview.setTextViewText(R.id.device, "已连接：" + mAdapter.getData().get(position).getDetails().getFriendlyName());

		notification.contentView = contentview;
		notificationManager.notify(ONGOING_ID,notification);

		if (mIService != null && setToService) {
			//update dongle name to frameworks
			mIService.setSelectedDevice(mAdapter.getData().get(position).getDetails().getFriendlyName());

			LogSubmitUtil.BJSoftwareUseInfo(SkyPaiApplication.phoneUuid
					, SkyPaiApplication.phoneType
					, SkyPaiApplication.phoneName
					, SkyPaiApplication.softCustomizedVersion
					, mAdapter.getData().get(position).getDetails().getFriendlyName()//devicename
					, SkyPaiApplication.softVerison//softVerison
					, "");//updateSoftVariable
		}

		// A device without one of these services leaves that field null, which silently disables
		// the actions that need it.
		mAvTransportService = mAdapter.getData().get(position).findService(new UDAServiceType("AVTransport"));
		mRenderingControlService = mAdapter.getData().get(position).findService(new UDAServiceType("RenderingControl"));
		mControlPoint = getControlPoint();
		getMediaInfo(false);
		// Removing pending position messages before calling updateProgress keeps exactly one
		// polling chain alive after a device change.
		mHandler.removeMessages(ACTION_UPDATE_POSITION);
		updateProgress();
		getTransportInfo();
		getMute();

		// Subscribes both this activity and the music browse task to the new device's AVTransport
		// events.
		subscribeAvTransportEvent();
		MusicBrowseAsyncTask.subscribeAvTransportEvent();
	}

	/**
	 * Requests a GENA subscription to the AVTransport service with the longest duration an int can
	 * express. Each received event is parsed into a transport state and fed to
	 * onTransportStateChanged.
	 */
	private void subscribeAvTransportEvent() {
		Log.i(DEBUG_TAG, "-----subscribeAvTransportEvent---");
		if(mAvTransportService != null) {
			SubscriptionCallback avTransportSubscritionCallback = new SubscriptionCallback(mAvTransportService, Integer.MAX_VALUE) {
				// stop is true once the subscription is established or an event arrives, and false
				// again after it ends. A failure resubscribes immediately unless a subscription
				// has already succeeded or three have failed in a row.
				private boolean stop = false;

				@Override
				protected void failed(GENASubscription subscription,
									  UpnpResponse responseStatus, Exception exception,
									  String defaultMsg) {
					Log.i(DEBUG_TAG, "avTransportSubscritionCallback failed");

					// The counter is pre-incremented: the first failure makes 1 and the second 2,
					// both retrying; the third makes 3 and stops.
					if(!stop && ++mSubscribeFailures < 3) {
						subscribeAvTransportEvent();
					}
				}

				@Override
				protected void eventsMissed(GENASubscription subscrioption,
											int numberOfMissedEvents) {
					Log.e(DEBUG_TAG, "avTransportSubscritionCallback eventsMissed");
				}

				@Override
				protected void eventReceived(GENASubscription subscription) {
					Log.i(DEBUG_TAG, "avTransportSC eventReceived");
					stop = true;

					String lastChangeXml = "";
					// A missing LastChange variable is treated like an empty one and only logged.
					if(subscription.getCurrentValues().get("LastChange") == null) {
						lastChangeXml = "";
					} else {
						lastChangeXml = subscription.getCurrentValues().get("LastChange").toString();
					}

					if(TextUtils.isEmpty(lastChangeXml)) {
						Log.e("SkyPai", "avTransportSC lastChangeXml == null");
					} else {
						Log.i(DEBUG_TAG, "avTransportSC lastChangeXml:\n" + lastChangeXml);
						LastChange lastChange;
						try {
							// A body that fails to parse ends handling of this event, and the
							// transport state is left unchanged.
							lastChange = new LastChange(new AVTransportLastChangeParser(), lastChangeXml);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						// Only the TransportState of instance 0 is read; other evented variables
						// are ignored.
						AVTransportVariable.TransportState transportState = lastChange.getEventedValue(0, AVTransportVariable.TransportState.class);

						if(transportState != null) {
							onTransportStateChanged(0, transportState.getValue());
						}
					}
				}

				@Override
				protected void established(GENASubscription subscription) {
					Log.e("event", "avTransportSubscritionCallback established");
					stop = true;
					mSubscribeFailures = 0;
				}

				@Override
				protected void ended(GENASubscription subscription,
									 CancelReason reason, UpnpResponse responseStatus) {
					Log.e("event", "avTransportSubscritionCallback ended");

					stop = false;
				}

			};
			mControlPoint.execute(avTransportSubscritionCallback);
		}
	}


	/**
	 * Both outcomes schedule the message that clears isSeeking one interval later, so a failed
	 * seek does not leave the flag set.
	 */
	public void seek(String relativeTimeTarget) {
		Log.v(DEBUG_TAG, "seek");
		if (mAvTransportService != null) {
			Seek seek = new Seek(mAvTransportService, relativeTimeTarget) {

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(DEBUG_TAG, "seek success");
					mHandler.sendEmptyMessageDelayed(ACTION_UPDATE_SEEKING_STATE,
							UPDATE_INTERVAL);
				}

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e(DEBUG_TAG, "seek failure");
					mHandler.sendEmptyMessageDelayed(ACTION_UPDATE_SEEKING_STATE,
							UPDATE_INTERVAL);
				}

			};
			mControlPoint.execute(seek);
		}
	}

	/**
	 * Returns null when the main service or its UPnP service is missing, and the actions later
	 * execute on whatever this returned.
	 */
	public ControlPoint getControlPoint() {
		Log.i(DEBUG_TAG, "---------getControlPoint----mIService = " + mIService
				+ "---- mIService.getUpnpService() = " + (mIService != null ? mIService.getUpnpService() : null));

		return (mIService != null && mIService.getUpnpService() != null)? mIService.getUpnpService().getControlPoint() : null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.home_tab_main:
				setBody(v.getId(), mTabMainIntent);
				break;
			case R.id.home_tab_live:
				setBody(v.getId(), mTabLiveIntent);
				break;
			case R.id.home_tab_local:
				setBody(v.getId(), mTabLocalIntent);
				break;
			// The control tab shows the in-layout control panel instead of an embedded activity.
			case R.id.home_tab_control:
				loadingControlView(R.id.home_tab_control);
				break;

			case R.id.share_prompt:
				// Toggles the device list. Opening it clears the selection to -1 and starts a new
				// search, so the first renderer reported afterwards is auto-selected in
				// onRemoteRendererAdded.
				if(mDeviceList.getVisibility() == View.VISIBLE) {
					deviceListHide();
				} else {
					share_prompt.setText(R.string.device_searching);
					contentview.setTextViewText(R.id.device, getString(R.string.device_searching));
					notification.contentView = contentview;
					notificationManager.notify(ONGOING_ID,notification);

					//refresh device list
					mAdapter.setSelectItem(-1);
					refreshDLNADeviceList();//searchDevices

					deviceListShow();
				}
				break;
			case R.id.head_slidememu:
				mSlidingMenu.toggle();
				break;
			case R.id.TextView_collection://點擊侧滑的收藏功能
				startActivity(new Intent(this, CollectionActivity.class));
				break;
			case R.id.TextView_history://點擊侧滑的觀影歷史功能
				startActivity(new Intent(this, MovieHistoryActivity.class));
				break;
			case R.id.TextView_dongle://點擊侧滑的dongle設置功能
				startActivity(new Intent(this, DongleConfigActivity.class));
				break;
			case R.id.TextView_version://點擊侧滑的版本信息功能
				updateTipImageView(false);
				// While a download runs, a short notice is shown instead of the version dialog.
				if(!VersionCheckerDialog.isDownloading()) {
					checkerDialog.show();
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							final Dialog dialog = new AlertDialog.Builder(SkyPaiActivity.this, AlertDialog.THEME_TRADITIONAL).setMessage("正在下载最新版本...").create();
							dialog.show();
							// The Timer thread dismisses the notice about one second after it is
							// shown.
							Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									dialog.dismiss();
								}
							};
							timer.schedule(task, 1000);
						}
					});
				}
				break;
			case R.id.TextView_about:
				startActivity(new Intent(this, AboutActivity.class));
				break;

		}
	}

	private void deviceListHide() {
		mDeviceList.setVisibility(View.GONE);
	}

	private void deviceListShow() {
		mDeviceList.setVisibility(View.VISIBLE);
		mDeviceList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.device_list_anim_down_in));
	}

	@Override
	public void onBackPressed() {
		// Back closes an open side menu first and leaves the activity only when the menu is
		// closed.
		if(mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("SKY_BACK");

		registerReceiver(receiver, filter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(receiver);
	}
	
	/**
	 * Handles the SKY_BACK broadcast the same way as the back key, except that it calls finish
	 * instead of the default back handling.
	 */
	private class SkyBackPressedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.toggle();
			} else {
				finish();
			}
		}
	}
	/**
	 * Records the current series from MDSries in the history provider under today's date. It
	 * returns early when the id is null or empty. Otherwise it inserts a row when no row has that
	 * Id, or updates the existing row.
	 */
	public static void setHistory() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		String mTitle =MDSries.mTitle;
		String mID = MDSries.mID;
		String mURL = MDSries.mURL;
		String mSource=MDSries.mSource;
		int mIndex=MDSries.mIndex;
		int mCount=MDSries.mCount;
		if(MDSries.mID == null || MDSries.mID.equals("")) {
			Log.i("totem","RemoteActivity->setHistory()");
			return ;
		}
		String[] param = {String.valueOf(mID)};
		Cursor tipcursor = mResolver.query(HistoryData.CONTENT_URI, projection, where, param, null);
		ContentValues values = new ContentValues();

		values.put("Id", mID);
		values.put("title", mTitle);
		values.put("thumb","");
		values.put("actor","");
		values.put("score","");
		values.put("IndexVaule",0);
		values.put("currentTime",currentprogress);
		values.put("date", date);
		values.put("_id", 0);
		values.put("account_id","");
		values.put("webUrl",mURL);
		values.put("duration",0);
		values.put("count",mCount);
		values.put("source",mSource);
		if(tipcursor.getCount() == 0) {
			mResolver.insert(HistoryData.CONTENT_URI, values);
		} else {
			mResolver.update(HistoryData.CONTENT_URI, values, where, param);
		}

		tipcursor.close();
	}
	/**
	 * Logs a hit with a post-incremented counter, then sends Play; both outcomes are only logged.
	 */
	public static void play() {
		if(mAvTransportService != null) {
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
					, 2
					, "play"
					, ""
					, SkyPaiApplication.hitCount++);//hitCount

			Play play = new Play(mAvTransportService) {
				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.i(DEBUG_TAG, "------------------play---failure----");
				}

				@Override
				public void success(ActionInvocation invocation) {
					Log.i(DEBUG_TAG, "----------------play-----success----");
				}
			};
			mControlPoint.execute(play);
		}
	}

	public static void pause() {
		if(mAvTransportService != null) {
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
					, 2
					, "pause"
					, ""
					, SkyPaiApplication.hitCount++);//hitCount

			Pause pause = new Pause(mAvTransportService) {
				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.i(DEBUG_TAG, "------------------pause---failure----");
				}

				@Override
				public void success(ActionInvocation invocation) {
					Log.i(DEBUG_TAG, "----------------pause-----success----");
				}
			};
			mControlPoint.execute(pause);
		}
	}

	/**
	 * Instance stop used by the control panel. On success it switches to the UI thread to reset
	 * isPlaying and the play icon.
	 */
	private void stop() {
		if(mAvTransportService != null) {
			Stop stop = new Stop(mAvTransportService) {
				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.i(DEBUG_TAG, "------------------stop---failure----");
				}

				@Override
				public void success(ActionInvocation invocation) {
					Log.i(DEBUG_TAG, "------------------stop---success----");
					SkyPaiActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							isPlaying = false;
							play_pause.setImageResource(R.drawable.remote_play);
						}
					});
				}
			};
			mControlPoint.execute(stop);
		}
	}

	/**
	 * Static stop used from the notification and from other classes; unlike stop it logs a usage
	 * hit and leaves the UI alone.
	 */
	public static void local_stop() {
		if(mAvTransportService != null) {
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
					, 2
					, "stop"
					, ""
					, SkyPaiApplication.hitCount++);//hitCount

			Stop stop = new Stop(mAvTransportService) {
				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.i(DEBUG_TAG, "------------------stop---failure----");
				}

				@Override
				public void success(ActionInvocation invocation) {
					Log.i(DEBUG_TAG, "------------------stop---success----");
			
				}
			};
			mControlPoint.execute(stop);
		}
	}

	/**
	 * Takes a snapshot of the known renderers, then registers callbacks that keep the adapter in
	 * step as renderers come and go. Each callback hops to the UI thread before touching the
	 * adapter.
	 */
	private void getDLNADeviceList() {
		mDevices = mIService.getRemoteRenderers();

		IService.ICallback mIServiceCallback = new IService.ICallback() {
			@Override
			public void onUpnpServiceConnected(IService service) {
			}

			@Override
			public void onRemoteRendererRemoved(final RemoteDevice renderer) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(DEBUG_TAG, "-----SkypaiActivity----onRemoteRendererRemoved");
						mAdapter.removeDevice(renderer);
					}
				});
			}

			@Override
			public void onRemoteRendererAdded(final RemoteDevice renderer) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(DEBUG_TAG, "----------SkypaiActivity----onRemoteRendererAdded");
						mAdapter.addDevice(renderer);
						// Auto-selects the first device when none is chosen yet, so the first
						// renderer found becomes active without user action.
						if(mAdapter != null && mAdapter.getCount() > 0) {
							//设置对应的remote service引用，首次启动如果均不匹配，则给默认值为0
							if(mAvTransportService == null || mAdapter.getSelectItem() == -1) {
								setRemoteService(0, true);
							}
						}
					}
				});
			}

			@Override
			public void onSelectedDeviceChanged(final String deviceTitle) {
				Log.i(DEBUG_TAG, "--------SkypaiActivity--onSelectedDeviceChanged");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Follows a selection made elsewhere, such as in another screen using the
						// same service, once the adapter has entries.
						if(mAdapter != null && mAdapter.getCount() > 0) {
							setSelectDeviceByMainService(deviceTitle);
						}
					}
				});
			}
		};

		mIService.addCallback(mIServiceCallback);

		initListView();
	}

	public void refreshDLNADeviceList() {
		try {
			if(mIService != null) {
				mIService.searchDevices();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty titles are ignored. Otherwise it takes the first device whose friendly name
	 * matches, and does nothing when no name matches.
	 */
	public void setSelectDeviceByMainService(String title) {
		if(title != null && !"".equals(title)) {
			//Device already selected
			int selected = mAdapter.getSelectItem();
			// Bounds check before get(selected), since the list may have shrunk after a renderer was
			// removed. If the named device is already selected, nothing is re-subscribed.
			if(selected != -1 && mAdapter.getCount() > selected) {
				if(title.equals(mAdapter.getData().get(selected).getDetails().getFriendlyName())) {
					return;
				}
			}

			//Find device
			List<RemoteDevice> tmpList = mAdapter.getData();
			// A linear scan by friendly name. With duplicate names, the earliest entry in the list
			// wins.
			for(int i = 0; i < tmpList.size(); i++) {
				if(title.equals(tmpList.get(i).getDetails().getFriendlyName())) {
					setRemoteService(i, false);
					break;
				}
			}
		}
	}

	/**
	 * Callers pass !isMute, so flipping isMute on success matches desiredMute. The success
	 * callback runs off the UI thread, hence the runOnUiThread for the icon.
	 */
	public void setMute(final boolean desiredMute) {
		Log.v(DEBUG_TAG, "setMute");
		// A renderer without RenderingControl cannot be muted.
		if(mRenderingControlService == null) {
			return;
		}
		SetMute setMute = new SetMute(mRenderingControlService, desiredMute) {

			@Override
			public void success(ActionInvocation invocation) {
				super.success(invocation);
				isMute = !isMute;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mute.setImageResource(desiredMute ? R.drawable.mute_on_ : R.drawable.mute_off_);
					}
				});
			}

			@Override
			public void failure(ActionInvocation invocation,
								UpnpResponse operation, String defaultMsg) {
				Log.i(DEBUG_TAG, "setMute failure");
			}
		};
		mControlPoint.execute(setMute);
	}

	/**
	 * Alias for setAVTransportURI, whose success handler starts playback.
	 */
	public static void play(String uri, String metadata) {
		setAVTransportURI(uri, metadata);
	}

	/**
	 * Sets the renderer's media URI and metadata, then sends Play only after the renderer
	 * confirms, so Play never precedes the URI.
	 */
	public static void setAVTransportURI(String uri, String metadata) {
		Log.v(DEBUG_TAG, "setAVTransportURI");
		if (mAvTransportService != null) {
			SetAVTransportURI setAVTransportURI = new SetAVTransportURI(mAvTransportService, uri, metadata) {

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(DEBUG_TAG, "setAVTransportURI success");
					if (mAvTransportService != null) {
						play();
					}
				}

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e(DEBUG_TAG, "setAVTransportURI failure");
				}
			};
			mControlPoint.execute(setAVTransportURI);
		}
	}

	/**
	 * Polls the transport state once, so the play/pause icon is right even before the first
	 * subscription event arrives.
	 */
	public void getTransportInfo() {
		Log.v("SkyPai", "getTransportInfo");
		if (mAvTransportService != null) {
			GetTransportInfo getTransportInfo = new GetTransportInfo(mAvTransportService) {

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e("SkyPai", "getTransportInfo failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 TransportInfo transportInfo) {
					Log.i("SkyPai", "getTransportInfo received");
					if (transportInfo != null) {
						TransportState transportState = transportInfo.getCurrentTransportState();
						onTransportStateChanged(0, transportState);
					}
				}
			};
			mControlPoint.execute(getTransportInfo);
		}
	}

	/**
	 * Stores the relative time and track duration for the next updateProgress tick. Any exception
	 * while reading the response is caught and printed, and the previous values stay.
	 */
	public void getPositionInfo() {
		Log.v("SkyPai", "getPositionInfo");
		if (mAvTransportService != null) {
			GetPositionInfo getPositionInfo = new GetPositionInfo(mAvTransportService) {

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e("SkyPai", "getPositionInfo failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 PositionInfo positionInfo) {
					try {
						Log.i("SkyPai", "getPositionInfo received, positioninfo: "
								+ positionInfo.toString());
						mCurrentTime = positionInfo.getRelTime();
						mTotalDuration = positionInfo.getTrackDuration();
						positionInfo.getTrackElapsedSeconds();
						positionInfo.getRelCount();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mControlPoint.execute(getPositionInfo);
		}
	}

	/**
	 * Only logs the outcome.
	 */
	public void getMediaInfo(boolean isSeek) {
		Log.v("SkyPai", "getMediaInfo");
		if (mAvTransportService != null) {
			GetMediaInfo getMediaInfo = new GetMediaInfo(mAvTransportService) {

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e("SkyPai", "getMediaInfo failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 MediaInfo mediaInfo) {
					Log.i("SkyPai", "getMediaInfo received");
				}
			};
			mControlPoint.execute(getMediaInfo);
		}
	}

	/**
	 * Reads the mute state and applies it on the UI thread through onMuteUpdated.
	 */
	public void getMute() {
		Log.v("SkyPai", "getMute");
		if (mRenderingControlService != null) {
			GetMute getMute = new GetMute(mRenderingControlService) {

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e("SkyPai", "getMute failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 final boolean currentMute) {
					Log.i("SkyPai", "getMute recevied, currentMute: " + currentMute);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onMuteUpdated(currentMute);
						}
					});
				}
			};
			mControlPoint.execute(getMute);
		}
	}

	/**
	 * Overwrites isMute with the renderer's value; mute is checked for null because this can run
	 * from a callback.
	 */
	private void onMuteUpdated(boolean bMute) {
		isMute = bMute;
		if (mute != null) {
			mute.setImageResource(bMute ? R.drawable.mute_on_ : R.drawable.mute_off_);
		}
	}

	/**
	 * Called from UPnP threads by both the subscription and the poll, so it hops to the UI thread.
	 * States other than the four handled, for example NO_MEDIA_PRESENT, change nothing.
	 */
	protected void onTransportStateChanged(int instantsID, final TransportState transportState) {
		Log.i("SkyPai", "DMRController onTransportStateChanged");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (transportState) {
					case STOPPED:
						onTransportStateStopped();
						break;
					case PLAYING:
						onTransportStatePlaying();
						break;
					case TRANSITIONING:
						onTransportStateTransitioning();
						break;
					case PAUSED_PLAYBACK:
						onTransportStatePaused();
						break;
					default:
						break;
				}
			}
		});
	}

	public void onTransportStatePlaying() {
		Log.i(DEBUG_TAG, "onTransportStatePlaying");
		isPlaying = true;
		if (play_pause != null) {
			play_pause.setImageResource(R.drawable.remote_pause);
		}
	}

	public void onTransportStateTransitioning() {
		Log.i(DEBUG_TAG, "onTransportStateTransitioning");
	}

	public void onTransportStatePaused() {
		Log.i(DEBUG_TAG, "onTransportStatePaused");
		isPlaying = false;
		if (play_pause != null) {
			play_pause.setImageResource(R.drawable.remote_play);
		}
	}

	public void onTransportStateStopped() {
		Log.i(DEBUG_TAG, "onTransportStateStopped");
		isPlaying = false;
		if (play_pause != null) {
			play_pause.setImageResource(R.drawable.remote_play);
		}
	}

	/**
	 * Sends an absolute volume; callers have already clamped it into 0..100.
	 */
	public static void setVolume(long newVolume) {
		Log.v(DEBUG_TAG, "setVolume");
		if (mRenderingControlService != null) {
			SetVolume setVolume = new SetVolume(mRenderingControlService, newVolume) {

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(DEBUG_TAG, "success");
				}

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e(DEBUG_TAG, "setVolume failure");
				}
			};
			mControlPoint.execute(setVolume);
		}
	}

	/**
	 * Binds both services with BIND_AUTO_CREATE, which creates them if needed; onDestroy unbinds
	 * both.
	 */
	private void bindDlnaService() {
		Log.i(DEBUG_TAG, "bindDlnaService");

		bindService(new Intent(this, MainService.class), mMainServiceConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, DLNAService.class), mDlnaServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Undoes onCreate: it unbinds, stops polling, unregisters the update callback and both
	 * receivers, and removes the notification. mAvTransportService is cleared only when a position
	 * message was still pending.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMainServiceConnection != null) {
			Log.i(DEBUG_TAG, "unbind dlna service");
			unbindService(mMainServiceConnection);
		}

		if(mDlnaServiceConnection != null) {
			unbindService(mDlnaServiceConnection);
		}
		
		if(mHandler.hasMessages(ACTION_UPDATE_POSITION)) {
			mHandler.removeMessages(ACTION_UPDATE_POSITION);
			//Clear all references after thread stop
			mAvTransportService = null;
		}

		stopUpdateCheck();
		this.unRegisterReceiver();
		notificationManager.cancel(ONGOING_ID);
		unregisterReceiver(mNotificationReceiver);

	}
	
	/**
	 * Does nothing when the tab is already current. Otherwise it hides the control panel and
	 * embeds the tab's activity under its id as the LocalActivityManager key, so returning to a
	 * tab asks for the same embedded activity.
	 */
	private void setBody(int id, Intent intent) {
		if(id!=currentId){
			//显示主界面
			mControlLayout.setVisibility(View.GONE);
			mBody.setVisibility(View.VISIBLE);
			mBody.removeAllViews();
			mBody.addView(getLocalActivityManager().startActivity(id+"", intent).getDecorView());
			//点击后取消高亮显示
			clearTab(currentId);
			//赋值给 currentId
	        currentId=id;
	        //点击后改变标签样式和显示当前标签
	        setTab(currentId);
		}
	}
	
	/**
	 * 加载控制界面
	 * @param id
	 */
	private void loadingControlView(int id){
		// Empties and hides the content frame so that only the control layout shows, then moves
		// the tab highlight.
		if(id!=currentId){
			mBody.removeAllViews();
			mBody.setVisibility(View.GONE);
			mControlLayout.setVisibility(View.VISIBLE);
	        //点击后取消高亮显示
	        clearTab(currentId);
	        //赋值给 currentId
	        currentId=id;
	        //点击后改变标签样式和显示当前标签
	        setTab(currentId);
	        
		}
	}
	/**
	 * 改变标签样式，取消显示选中标签
	 * @param id
	 */
	private void clearTab(int id) {
		switch(id){
			case R.id.home_tab_main:
				mTabMain.setTextColor(Color.BLACK);
				mTabMain.setBackgroundResource(R.drawable.home_setting_btn);       
	            break;
			case R.id.home_tab_live:
				mTabLive.setTextColor(Color.BLACK);
				mTabLive.setBackgroundResource(R.drawable.home_setting_btn);
	            break;
			case R.id.home_tab_local:
				mTabLocal.setTextColor(Color.BLACK);
				mTabLocal.setBackgroundResource(R.drawable.home_setting_btn);
	            break;
			case R.id.home_tab_control:
				mTabControl.setTextColor(Color.BLACK);
				mTabControl.setBackgroundResource(R.drawable.home_setting_btn);
            
	            break;
	        default:
	        	break;
	    }
		
	}
	
	/**
	 * 设置导航栏样式
	 * @param id
	 */
	private void setTab(int id) {
		
		// Search is hidden first and shown again only for the home tab.
		mHeadSearch.setVisibility(View.GONE);
		switch(id){
			case R.id.home_tab_main:
				mTabMain.setTextColor(getResources().getColor(R.color.title_blue));
				mTabMain.setBackgroundResource(R.drawable.home_setting_btn_light);   
				mHeadText.setText(R.string.home_main);
				mHeadSearch.setVisibility(View.VISIBLE);
				break;
			case R.id.home_tab_live:
				mTabLive.setTextColor(getResources().getColor(R.color.title_blue));
				mTabLive.setBackgroundResource(R.drawable.home_setting_btn_light);
				mHeadText.setText(R.string.home_live);
				break;
			case R.id.home_tab_local:
				mTabLocal.setTextColor(getResources().getColor(R.color.title_blue));
				mTabLocal.setBackgroundResource(R.drawable.home_setting_btn_light);
				mHeadText.setText(R.string.home_local);
				break;
			case R.id.home_tab_control:
				mTabControl.setTextColor(getResources().getColor(R.color.title_blue));
				mTabControl.setBackgroundResource(R.drawable.home_setting_btn_light);
				mHeadText.setText(R.string.home_control);
				break;
			default:
			break;
	    }

	}

	/**
	 * Scales the step count by drag length. For a drag up of -320 px, -320 / -150 truncates to 2,
	 * giving +(2+1)*5 = +15. For a drag down of 200 px, 200 / 150 truncates to 1, giving -10. The
	 * results are clamped to 100 and 0.
	 */
	public static void remote_set_Volume(boolean up, float offset_Y)
	{
		Log.v(DEBUG_TAG, "setVolume");
		if(mRenderingControlService != null) {
			final boolean finalUp = up;
			final float finalOffset_Y = offset_Y;
			if(up) {
				LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
						, 2
						, "volume_up"
						, ""
						, SkyPaiApplication.hitCount++);//hitCount
			} else {
				LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
						, 2
						, "volume_down"
						, ""
						, SkyPaiApplication.hitCount++);//hitCount
			}

			GetVolume getVolume = new GetVolume(mRenderingControlService) {
				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e(DEBUG_TAG, "getVolume failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 final int volume) {
					Log.i(DEBUG_TAG, "getVolume received, currentVolume: " + volume);
					
							int currentVolume = volume;
							if(finalUp) {
								int count = (int) (finalOffset_Y / NEGATIVE_PIXEL_STEP);

								int tmpVolume = currentVolume + (count + 1) * VOLUME_STEP;
								if(tmpVolume > 100) {
									tmpVolume = 100;
								}
								setVolume(tmpVolume);
							} else {
								int count = (int) (finalOffset_Y / POSITIVE_PIXEL_STEP);

								int	tmpVolume = currentVolume - (count + 1) * VOLUME_STEP;
								if(tmpVolume < 0 ) {
									tmpVolume = 0;
								}
								setVolume(tmpVolume);
							}
						
				}
			};
			mControlPoint.execute(getVolume);
		}
	}

	
	/**
	 * Single-step variant for the notification buttons: read the volume, move it by 5, clamp it,
	 * write it back.
	 */
	public static void remote_set_Volume(boolean up)
	{
		Log.v(DEBUG_TAG, "setVolume");
		if(mRenderingControlService != null) {
			final boolean finalUp = up;
			if(up) {
				LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
						, 2
						, "volume_up"
						, ""
						, SkyPaiApplication.hitCount++);//hitCount
			} else {
				LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
						, 2
						, "volume_down"
						, ""
						, SkyPaiApplication.hitCount++);//hitCount
			}

			GetVolume getVolume = new GetVolume(mRenderingControlService) {
				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e(DEBUG_TAG, "getVolume failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 final int volume) {
					Log.i(DEBUG_TAG, "getVolume received, currentVolume: " + volume);
					
							int currentVolume = volume;
							if(finalUp) {
								int tmpVolume = currentVolume + VOLUME_STEP;
								if(tmpVolume > 100) {
									tmpVolume = 100;
								}
								setVolume(tmpVolume);
							} else {
								int	tmpVolume = currentVolume - VOLUME_STEP;
								if(tmpVolume < 0 ) {
									tmpVolume = 0;
								}
								setVolume(tmpVolume);
							}
						
				}
			};
			mControlPoint.execute(getVolume);
		}
	}

	/**
	 * Sends Stop like local_stop but logs a different hit name.
	 */
	public static void push_end() {
		if(mAvTransportService != null) {
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
					, 2
					, "push_end"
					, ""
					, SkyPaiApplication.hitCount++);//hitCount

			Stop stop = new Stop(mAvTransportService) {
				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.i(DEBUG_TAG, "------------------stop---failure----");
				}

				@Override
				public void success(ActionInvocation invocation) {
					Log.i(DEBUG_TAG, "------------------stop---success----");
				}
			};
			mControlPoint.execute(stop);
		}
	}
	
	/**
	 * Static mute request without UI updates; failures are only logged.
	 */
	public static void remote_setMute(boolean desiredMute) {
		Log.v(DEBUG_TAG, "setMute");
		if(mRenderingControlService != null) {
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
					, 2
					, "setMute"
					, ""
					, SkyPaiApplication.hitCount++);//hitCount

			SetMute setMute = new SetMute(mRenderingControlService, desiredMute) {

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
				}

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.i(DEBUG_TAG, "setMute failure");
				}
			};
			mControlPoint.execute(setMute);
		}
	}

	/**
	 * Seeks relative to the current position by loop_time seconds. The target must lie strictly
	 * inside (0, duration): with position 100 and duration 600, loop_time 30 seeks "00:02:10", but
	 * from 590 the target 620 is dropped rather than clamped.
	 */
	public static void remote_getPositionInfo(final int loop_time) {
		Log.v("SkyPai", "getPositionInfo");
		if (mAvTransportService != null) {
			GetPositionInfo getPositionInfo = new GetPositionInfo(mAvTransportService) {

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e("SkyPai", "getPositionInfo failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 PositionInfo positionInfo) {
					try {
						Log.i("SkyPai", "getPositionInfo received, positioninfo: "
								+ positionInfo.toString());
						int currentPosition = time_to_second(positionInfo.getRelTime());
						Long duration =positionInfo.getTrackDurationSeconds();
						if (loop_time+currentPosition < duration && loop_time+currentPosition > 0) {
							String seek_time = second_to_Time(loop_time+currentPosition);
							remote_seek(seek_time);
						}
						positionInfo.getRelCount();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			mControlPoint.execute(getPositionInfo);
		}
	}
	
	/**
	 * Logs a usage hit, then sends Seek with an H:MM:SS-style target; only failures are logged.
	 */
	public static void remote_seek(String relativeTimeTarget) {
		   
		if (mAvTransportService != null) {
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid
					, 2
					, "seek"
					, ""
					, SkyPaiApplication.hitCount++);//hitCount
			
			Seek seek = new Seek(mAvTransportService, relativeTimeTarget) {
				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
				}

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e("totem", "seek failure");
				}
			};
			mControlPoint.execute(seek);
		}
	}
	
	/**
	 * Expects exactly three colon-separated numeric parts, for example "01:02:05" → 3600 + 120 + 5
	 * = 3725; any other shape throws, which the calling callbacks catch.
	 */
	private static int time_to_second(String time) {
		int sec = Integer.parseInt(time.split(":")[0]) * 3600 + Integer.parseInt(time.split(":")[1]) * 60 + Integer.parseInt(time.split(":")[2]);
		return sec; 
	}

	/**
	 * Inverse of time_to_second with zero padding: 3725 gives minute 62, hour 1 and second 5, then
	 * minute becomes 2, so the result is "01:02:05".
	 */
	private static String second_to_Time(int sec) {
		String time;
		int minute = sec / 60;
		int hour = minute /60;
		int second = sec % 60;
		minute %= 60;
		time = String.format("%02d:%02d:%02d", hour, minute, second);
		return time;
	}

	/**
	 * Jumps a twentieth of the track using integer division, and clamps the target to the track
	 * rather than dropping it. With duration 3600 and position 1000, forward seeks 1180
	 * ("00:19:40"); backward from 100 gives -80, clamped to 0.
	 */
	public static void remote_getPositionInfo(boolean forward) {
		Log.v("SkyPai", "getPositionInfo");
		if (mAvTransportService != null) {
			final boolean finalForward = forward;
			
			GetPositionInfo getPositionInfo = new GetPositionInfo(mAvTransportService) {

				@Override
				public void failure(ActionInvocation invocation,
									UpnpResponse operation, String defaultMsg) {
					Log.e("SkyPai", "getPositionInfo failure");
				}

				@Override
				public void received(ActionInvocation invocation,
									 PositionInfo positionInfo) {
					try {
						Log.i("SkyPai", "getPositionInfo received, positioninfo: "
								+ positionInfo.toString());
						int currentPosition = time_to_second(positionInfo.getRelTime());
						Long duration =positionInfo.getTrackDurationSeconds();
						Long loop_time;
						if(finalForward)
						{
							loop_time =  currentPosition+duration/20;
							if(loop_time > duration)
								loop_time = duration;
						}
						else
						{
							loop_time = currentPosition-duration/20;
							if(loop_time < 0)
								loop_time = (long) 0;
						}
						
						String seek_time = second_to_Time(loop_time.intValue());
						remote_seek(seek_time);
						positionInfo.getRelCount();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			mControlPoint.execute(getPositionInfo);
		}
	}
}

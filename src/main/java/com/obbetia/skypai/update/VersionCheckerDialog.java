/*
 * Shows a loading dialog that decides whether an app update is available, then drives the download
 * and install. onStart first compares the cached UpdateInfo from UpdateManager with the installed
 * version code. If the cache is newer, it offers an install or a download at once and dismisses
 * itself through mHandler; otherwise checkVersion queries the server on a background thread.
 * Worker threads report only by posting what-codes to mHandler, which records the check result and
 * counts down the latch that a 1.5 s timer task waits on before it picks an alert. Downloads run
 * on another thread, update a progress notification through the same handler, and end in
 * installNewApk.
 */
package com.obbetia.skypai.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VersionCheckerDialog extends Dialog{
	
	public static final String TAG1="SkyPai";
	public static final String TAG2="VersionCheckerDialog ";
	/**
	 * Static, so it is shared by all instances and read through isDownloading(); it is set true
	 * when a download thread starts and cleared on download error or success.
	 */
	private static boolean isDownloading=false;
	private Context mContext=null;
	private SharedPreferences mPrefs=null;
	private UpdateInfo mUpdateInfo;
	/**
	 * Holds one of the codes ALREADY_LAST_VERSION, MESSAGE_CHECK_SUCCESS or MESSAGE_CHECK_ERROR;
	 * it is written on the handler thread, read by the timer task after the latch opens, and then
	 * reset.
	 */
	private int CheckResult=ALREADY_LAST_VERSION;
	/**
	 * Created with count 1 only when a network check starts; the handler counts it down once per
	 * check result, which releases the waiting timer task.
	 */
	private CountDownLatch checked;
	
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews contentView;
    private PendingIntent pendingIntent;
    private Intent  updateIntent;
    private int notification_id=1; // 0 is the ongoing remote notification of SkyPaiActivity
    
    private ImageView imgLoading;
	private AnimationDrawable loadingAnimation;
	
	/**
	 * ALREADY_LAST_VERSION serves both as a handler what-code and as the initial CheckResult, so
	 * its value must stay distinct from the message codes below.
	 */
	private static final int ALREADY_LAST_VERSION=0;
	private static final int MESSAGE_CHECK_SUCCESS=1;
	private static final int MESSAGE_CHECK_ERROR=2;
	private static final int MESSAGE_DIALOG_DIMISS=3;
	private static final int MESSAGE_DOWNLOAD_BEGIN=4;
	private static final int MESSAGE_DOWNLOAD_PROCESS=5;
	private static final int MESSAGE_DOWNLOAD_ERROR=6;
	private static final int MESSAGE_DOWNLOAD_SUCCESS=7;

	public VersionCheckerDialog(Context ctx) {
		super(ctx,R.style.versionCheckerDialog);
		mContext=ctx;
	}
	
	/**
	 * Turns off touch-outside cancel so the loading dialog stays until code dismisses it, and
	 * starts the frame animation of the drawable in R.id.loading, which must be an
	 * AnimationDrawable or the cast fails.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.v(TAG1,TAG2+"onCreate");
		setContentView(R.layout.version_checker_dialog);
		
		mPrefs=PreferenceManager.getDefaultSharedPreferences(mContext);

    	setCanceledOnTouchOutside(false);
    	
    	imgLoading = (ImageView)this.findViewById(R.id.loading);
    	loadingAnimation=(AnimationDrawable)imgLoading.getDrawable();
		loadingAnimation.start();
	}

	
	protected void onStart(){
		super.onStart();
		Log.v(TAG1,TAG2+"onStart");
		
		boolean bCheckVersionFromNetwork=false;
		// When the cached update_version exceeds the installed code, no network check is made.
		// Example: cached 12 against installed 10 offers an install if the APK is already
		// downloaded, or a download-and-install if a network is available.
		UpdateInfo info = UpdateManager.getUpdateInfo(mContext);
		int app_verCode = UpdateManager.getAppVersionCode(mContext);
		
		if(info.update_version>app_verCode){
			if(UpdateManager.hasDownloadApk(mContext)){
				showInstallDialog(info,false);
			}else{
				int networkType=UpdateManager.checkNetworkType(mContext);
				if(networkType==UpdateManager.NETWORK_INAVAILABLE){
					AlertInfo("网络未连接");
				}else{
					showInstallDialog(info,true);
				}
			}
		}else{
			bCheckVersionFromNetwork=true;
			// The latch must exist before checkVersion starts, because the handler counts it down
			// as soon as the worker posts a result.
			checked=new CountDownLatch(1);
			checkVersion();
		}
		
		if(bCheckVersionFromNetwork){
			// Each network check creates its own Timer, and the task runs once on that timer's
			// thread rather than on the handler thread.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {  
			    public void run() {
			    	// shown no sooner than 1.5 s, and not before the check's result has come
			    	try {
			    		checked.await();
			    	} catch (InterruptedException e) {
			    		e.printStackTrace();
			    	}
			    	Log.v(TAG1,TAG2+"Timer CheckResult="+CheckResult);
			        switch(CheckResult){
		        	case ALREADY_LAST_VERSION:
		        		AlertInfo("当前已为最新版本");
		        		break;
		        	case MESSAGE_CHECK_SUCCESS:
		        		// The server result is compared against the installed app here, so a
		        		// server code equal to or below the installed code still ends in the
		        		// up-to-date alert.
		        		int app_verCode = UpdateManager.getAppVersionCode(mContext);
		        		if(mUpdateInfo.update_version>app_verCode){
		        			showInstallDialog(mUpdateInfo,true);
		        		}else{
		        			AlertInfo("当前已为最新版本");
		        		}
		        		break;
		        	case MESSAGE_CHECK_ERROR:
		        		AlertInfo("检查更新发生错误");
		        		break;
			        default:
			        	AlertInfo("未检查到新版本");
			        }
			        // Resetting CheckResult makes the next check start from the up-to-date state.
			        CheckResult=ALREADY_LAST_VERSION;
			        dismiss();//关闭进度条窗口
			    }
			};
			timer.schedule(task, 1500);
		}else{
			// When the cached info decided the outcome, the loading dialog is dismissed through
			// the handler, while the install or alert dialog is shown by its own posted runnable.
			sendMsg(MESSAGE_DIALOG_DIMISS);
		}
	}
	
	protected void onStop(){
		super.onStop();
		Log.v(TAG1,TAG2+"onStop");
	}
	
	public static boolean isDownloading(){
		return isDownloading;
	}
	
	/**
	 * The three sendMsg overloads are how worker threads hand results to mHandler; each builds a
	 * fresh Message carrying nothing, an object (the UpdateInfo), or two ints (total bytes and
	 * bytes read).
	 */
	private void sendMsg(int what){
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}
	
	private void sendMsg(int what,Object obj){
		Message msg = new Message();
		msg.what = what;
		msg.obj=obj;
		mHandler.sendMessage(msg);
	}
	
	private void sendMsg(int what,int arg1,int arg2){
		Message msg = new Message();
		msg.what = what;
		msg.arg1=arg1;
		msg.arg2=arg2;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the dialog, and every case below runs on that thread; the check cases only record
	 * results, and the download cases drive the notification.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case ALREADY_LAST_VERSION:
				Log.v(TAG1,TAG2+"ALREADY_LAST_VERSION");
				CheckResult=ALREADY_LAST_VERSION;
				checked.countDown();
				break;
			case MESSAGE_CHECK_SUCCESS:
				Log.v(TAG1,TAG2+"MESSAGE_CHECK_SUCCESS");
				CheckResult=MESSAGE_CHECK_SUCCESS;
				mUpdateInfo=(UpdateInfo) msg.obj;
				checked.countDown();
				break;
			case MESSAGE_CHECK_ERROR:
				Log.v(TAG1,TAG2+"MESSAGE_CHECK_ERROR");
				CheckResult=MESSAGE_CHECK_ERROR;
				checked.countDown();
				break;
			case MESSAGE_DIALOG_DIMISS:
				dismiss();
				break;
			case MESSAGE_DOWNLOAD_BEGIN:
				Log.v(TAG1,TAG2+"MESSAGE_DOWNLOAD_BEGIN");
				createNotification();
				break;
			case MESSAGE_DOWNLOAD_PROCESS:
				Log.v(TAG1,TAG2+"MESSAGE_DOWNLOAD_PROCESS max="+msg.arg1+" process="+msg.arg2);
				// The value is scaled before dividing so integer division keeps precision; for
				// example, 100*250000/1000000 gives 25.
				int percent=(100*msg.arg2)/msg.arg1;
				contentView.setTextViewText(R.id.notificationPercent, percent+"%");
				contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
		        // Notifying again with the same id updates the existing notification in place;
		        // contentView and notificationManager are set by createNotification, which
		        // MESSAGE_DOWNLOAD_BEGIN runs first because the handler processes messages in
		        // order.
		        notificationManager.notify(notification_id, notification);
		        break;
			case MESSAGE_DOWNLOAD_ERROR:
				Log.v(TAG1,TAG2+"MESSAGE_DOWNLOAD_ERROR");
				isDownloading=false;
				notificationManager.cancel(notification_id);
				// The error alert closes itself after 1000 ms through a separate timer.
				mHandler.post(new Runnable() {
				    public void run() {
						final Dialog dialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_TRADITIONAL)
								.setMessage("下载出错...").create();
						dialog.show();
				           
						Timer timer=new Timer();
						TimerTask task=new TimerTask() {  
							public void run() {
								dialog.dismiss(); 
							}
						};
						timer.schedule(task, 1000);
				    }
				});
				break;
			case MESSAGE_DOWNLOAD_SUCCESS:
				Log.v(TAG1,TAG2+"MESSAGE_DOWNLOAD_SUCCESS");
				// Shows 100% before the short pause, then cancels the notification and launches
				// the install of the downloaded file.
				contentView.setTextViewText(R.id.notificationPercent, "100%");
				contentView.setProgressBar(R.id.notificationProgress, 100, 100, false);
		        notificationManager.notify(notification_id, notification);
		        try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isDownloading=false;
				notificationManager.cancel(notification_id);
				UpdateManager.installNewApk(mContext);
				break;
			}
		}
	};
	
	/**
	 * Runs the request on a new thread; each handled outcome sends exactly one of
	 * ALREADY_LAST_VERSION, MESSAGE_CHECK_SUCCESS or MESSAGE_CHECK_ERROR, which is what releases
	 * the latch.
	 */
	private void checkVersion(){
		new Thread(){
			public void run(){
				HttpGet request=new HttpGet(UpdateManager.CHECK_VERSION_URL);
				HttpClient httpClient=new DefaultHttpClient();
				try {
					HttpResponse response=httpClient.execute(request);
					int nStatusCode = response.getStatusLine().getStatusCode();	
					if(nStatusCode != HttpStatus.SC_OK){                    
						Log.v(TAG1,TAG2+"nStatusCode="+nStatusCode);
						sendMsg(MESSAGE_CHECK_ERROR);
	                }else{
						String jsonStr=EntityUtils.toString(response.getEntity());
						Log.v(TAG1,TAG2+"jsonStr="+jsonStr);
						// A body that is exactly an empty JSON array means the server has no
						// update entry.
						if(jsonStr.equals("[]")){
							Log.v(TAG1,TAG2+"update jsonStr equals []");
							sendMsg(ALREADY_LAST_VERSION);
						}else{
							try{
								// Only the first object of the array is used, and its
								// product_version_code must be a numeric string; a missing key, a
								// non-object entry or a failed parse all land in the catch as a
								// check error.
								JSONObject jsonObj=new JSONArray(jsonStr).optJSONObject(0);
								UpdateInfo info=new UpdateInfo();
								info.user_version=jsonObj.getString("product_version");
								info.update_version=Integer.parseInt(jsonObj.getString("product_version_code"));
								info.download_url=jsonObj.getString("download_url");
								info.update_note=jsonObj.getString("vs_note");
								
								Log.v(TAG1,TAG2+"user_version="+info.user_version);
								Log.v(TAG1,TAG2+"server_version="+info.update_version);
								Log.v(TAG1,TAG2+"download_url="+info.download_url);
								Log.v(TAG1,TAG2+"update_note="+info.update_note);
								
								// The parsed info is cached in the default preferences under
								// UpdateManager's keys, together with the check time, before the
								// result is posted.
								SharedPreferences.Editor editor = mPrefs.edit();
								editor.putString(UpdateManager.PREF_USER_VERSION, info.user_version);
								editor.putInt(UpdateManager.PREF_UPDATE_VERSION, info.update_version);
								editor.putString(UpdateManager.PREF_DOWNLOAD_URL, info.download_url);
								editor.putString(UpdateManager.PREF_UPDATE_NOTE, info.update_note);
								editor.putLong(UpdateManager.PREF_CHECK_TIME, System.currentTimeMillis());
								editor.commit();
								
								sendMsg(MESSAGE_CHECK_SUCCESS,info);
							}catch(Exception e){
								e.printStackTrace();
								Log.v(TAG1,TAG2+"JSONObject error="+e.toString());
								sendMsg(MESSAGE_CHECK_ERROR);
							}
						}
					}
				} catch (ClientProtocolException e) {
					sendMsg(MESSAGE_CHECK_ERROR);
					e.printStackTrace();
				} catch (IOException e) {
					sendMsg(MESSAGE_CHECK_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Streams the APK from info.download_url into UPDATE_DOWNLOAD_DIR/DOWNLOAD_FILE_NAME on a new
	 * thread. It sends BEGIN first, then progress as the data arrives, then SUCCESS only when the
	 * read loop finishes without an exception; a non-OK status or an IO failure sends
	 * DOWNLOAD_ERROR and returns.
	 */
	private void downloadApk(final UpdateInfo info){
		new Thread(){
			public void run(){
				isDownloading=true;
				sendMsg(MESSAGE_DOWNLOAD_BEGIN);
				
				HttpGet get=new HttpGet(info.download_url);
				HttpClient client=new DefaultHttpClient();
				try { 
					HttpResponse response=client.execute(get);          
					int nStatusCode = response.getStatusLine().getStatusCode();          
					if(nStatusCode != HttpStatus.SC_OK){                    
						sendMsg(MESSAGE_DOWNLOAD_ERROR);
						return;                
					}          
					HttpEntity entity=response.getEntity();
					long ContentLength=entity.getContentLength();
					Log.v(TAG1,TAG2+"Content length="+ContentLength);
					InputStream is=entity.getContent();
					if(is!=null){          
						File dir=new File(UpdateManager.UPDATE_DOWNLOAD_DIR);
						// mkdirs also creates any missing parent directories, and opening the
						// FileOutputStream replaces any earlier download of the same name.
						if(!dir.exists()) dir.mkdirs();
						File file=new File(UpdateManager.UPDATE_DOWNLOAD_DIR,UpdateManager.DOWNLOAD_FILE_NAME);
						FileOutputStream fileOutputStream=new FileOutputStream(file);
						byte[] buf=new byte[4096];
						int sendCount=0;
						int readLength=0;
						int ch=-1;
						// sendCount raises the threshold in twentieths of the length: with 1000000
						// bytes the first chunk passes threshold 0, and later reports fire once
						// readLength reaches 50000, 100000 and so on, at most one per 4096-byte
						// read.
						while((ch=is.read(buf))>0){
							fileOutputStream.write(buf, 0, ch);
							readLength+=ch;
							// report progress about every 5%
							if(readLength>=(ContentLength*sendCount)/20){
								sendCount++;
								sendMsg(MESSAGE_DOWNLOAD_PROCESS,(int)ContentLength,readLength);
							}
						}
						is.close();
						fileOutputStream.close();
					}else{
						sendMsg(MESSAGE_DOWNLOAD_ERROR);
						throw new RuntimeException("isStream is null");         
					}
				} catch (ClientProtocolException e){  
					sendMsg(MESSAGE_DOWNLOAD_ERROR);
					e.printStackTrace();
					return;
				}catch(IOException e){  
					sendMsg(MESSAGE_DOWNLOAD_ERROR);
					e.printStackTrace();
					return;
				}
				sendMsg(MESSAGE_DOWNLOAD_SUCCESS);
			}
		}.start();
	}
	
    @SuppressWarnings("deprecation")
    public void createNotification() {
    	notificationManager=(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notification=new Notification();
        notification.icon=R.drawable.ic_launcher;
        notification.tickerText="开始下载";
        contentView=new RemoteViews(mContext.getPackageName(),R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, mContext.getText(R.string.app_name)+" 正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView=contentView;
        updateIntent=new Intent(mContext,SkyPaiActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent=PendingIntent.getActivity(mContext,0,updateIntent,0);
        notification.contentIntent=pendingIntent;
        notificationManager.notify(notification_id,notification);
    }
    
	/**
	 * Posts to mHandler so the alert is built on the handler's thread even when called from the
	 * timer thread; the alert cannot be cancelled and closes only through its button, whose
	 * listener adds nothing to the default close.
	 */
	private void AlertInfo(final String msg){
		mHandler.post(new Runnable() {
		    public void run() {
		    	final Dialog dialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_TRADITIONAL)
		    		.setTitle("提示")
		    		.setCancelable(false)
	    			.setMessage(msg)
	    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
		        			}
		        	}).create();
		    	dialog.show();
		    }
		});
	}
	
	/**
	 * bDownloadAndInstall chooses between downloading and installing a new APK and installing one
	 * already downloaded; it sets both the title and the positive button text. A null or empty
	 * update_note gets a placeholder message. The positive button starts downloadApk or calls
	 * installNewApk, and the negative button only closes the dialog.
	 */
	private void showInstallDialog(final UpdateInfo info,final boolean bDownloadAndInstall){
		String tmp_msg;
		if(info.update_note==null||info.update_note.equals("")){
			tmp_msg="<无>";
		}else{
			tmp_msg="更新说明:\n\n"+info.update_note+"\n";
		}
		
		String tmp_PosText;
		if(bDownloadAndInstall){
			tmp_PosText="下载并安装";
		}else{
			tmp_PosText="安装";
		}
		final String PosText=tmp_PosText;
		
		String tmp_title;
		if(bDownloadAndInstall){
			tmp_title="发现新版本 V"+info.user_version;
		}else{
			tmp_title="已下载新版本 V"+info.user_version;
		}
		
		final String title=tmp_title;
		final String msg=tmp_msg;
		
		mHandler.post(new Runnable() {
		    public void run() {
		    	final Dialog dialog = new AlertDialog.Builder(mContext)
		    		.setTitle(title)
		    		.setCancelable(false)
	    			.setMessage(msg)
	    			.setPositiveButton(PosText, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					if(bDownloadAndInstall){
		    						downloadApk(info);
		    					}else{
		    						UpdateManager.installNewApk(mContext);
		    					}
		    				}
		    		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		    	dialog.show();
		    }
		});
	}
}

/*
 * Client-side handle for the update service. It keeps a list of UpdateCallback listeners and binds
 * to the service by action when a new listener arrives while no binder is connected. On connection
 * it hands every stored listener to the binder and starts a version check, and removing the last
 * listener unbinds. Static helpers read the default SharedPreferences that the service writes,
 * compare stored or downloaded APK version codes with the installed one, launch the installer for
 * the downloaded file, and classify the active network. The preference keys and the download
 * location are shared with UpdateService, so both sides must use the same names.
 */
package com.obbetia.skypai.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class UpdateManager {
	private static final String TAG1 = "SkyPai";
	private static final String TAG2 = "UpdateManager ";
	/**
	 * Queried by UpdateService. A reply of [] means there is no newer version; otherwise the first
	 * array element carries the version fields.
	 */
	public static final String CHECK_VERSION_URL = "http://update.example/Framework/tvos/index.php?_r=appstore/WebApp/GetAppInfo&bag_name=com.obbetia.skypai&ws";
	/**
	 * Evaluated once at class load from the external storage root; the download, check and install
	 * helpers all resolve the APK inside this directory.
	 */
	public static final String UPDATE_DOWNLOAD_DIR = Environment.getExternalStorageDirectory() +"/SkyPai/Update";
	public static final String DOWNLOAD_FILE_NAME ="SkyTv.apk";
	// Used to store the preference of update information
	public static final String PREF_USER_VERSION ="user_version";
	public static final String PREF_UPDATE_VERSION ="update_version";
	public static final String PREF_DOWNLOAD_URL ="download_url";
	public static final String PREF_UPDATE_NOTE ="update_note";
	/**
	 * Written by the service as a millisecond timestamp when a server reply is parsed and saved.
	 */
	public static final String PREF_CHECK_TIME="check_time";
	
	/**
	 * Codes returned by checkNetworkType for no connection, mobile and Wi-Fi.
	 */
	public static final int NETWORK_INAVAILABLE = 1;
	public static final int NETWORK_MOBILE = 2;
	public static final int NETWORK_WIFI = 3;

	private UpdateManager sInstance = null;
	private Context mContext = null;
	/**
	 * Set when the service connection comes up and cleared on disconnect or unbind; while it is
	 * null, calls cannot reach the service.
	 */
	private UpdateService.ServiceBinder mBinder = null;
	/**
	 * Holds listeners so they can be handed to the service once it connects; it is created only
	 * when the constructor gets a non-null context.
	 */
	private ArrayList<UpdateCallback> cbList = null;

	private SharedPreferences mPrefs= null;
	/**
	 * Result of bindService; stopUpdateService unbinds only while this is true.
	 */
	private boolean isBound =  false;
	
	private ServiceConnection Connection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG1, TAG2 + "onServiceConnected");
			mBinder = (UpdateService.ServiceBinder)service;
			// Registers every listener gathered before the connection existed, then starts a check
			// so those listeners receive the result.
			for(int i=0;i<cbList.size();i++){
				mBinder.registerCallback(cbList.get(i));
			}

			mBinder.checkNewVersion();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG1, TAG2 + "onServiceDisconnected");
			mBinder = null;
		}
	};
	
	/**
	 * A null context leaves mContext, mPrefs and cbList all null.
	 */
	public UpdateManager(Context context){
		if(context != null){
			Log.v(TAG1, TAG2 + "xxx context="+context);
			mContext=context;
			mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			cbList=new ArrayList<UpdateCallback>();
		}
	}
	
	/**
	 * Null and duplicate listeners, judged by equals, are ignored. A new listener goes straight to
	 * the service when one is connected; otherwise a bind starts and onServiceConnected registers
	 * it later from cbList.
	 */
	public void RegisterUpdateCallback(UpdateCallback cb){
		Log.v(TAG1, TAG2 + "xxx mContext="+mContext);
		boolean isNewCallback=true;
	
		if(cb != null){
			for(int i=0;i<cbList.size();i++){
				if(cbList.get(i).equals(cb)){
					isNewCallback = false;
					break;
				}
				
			}
			if(isNewCallback == true){
				cbList.add(cb);	
				if(mBinder != null){
					mBinder.registerCallback(cb);
					Log.v(TAG1, TAG2 + "RegisterUpdateCallback success");
				}else{
					Log.v(TAG1, TAG2 + "RegisterUpdateCallback startUpdateService");
					startUpdateService();
				}
			}
		}
	}
	
	/**
	 * Removes matching listeners from the local list and from the connected service. Whenever the
	 * list ends up empty the service is unbound, even if cb was never registered.
	 */
	public void UnRegisterUpdateCallback(UpdateCallback cb){
		if(cb != null){
			for(int i=0;i<cbList.size();i++){
				if(cbList.get(i).equals(cb)){
					cbList.remove(i);
					if(mBinder != null)
						mBinder.unRegisterCallback(cb);
					Log.v(TAG1, TAG2 + "UnRegisterUpdateCallback success");
				}
			}
			int len = cbList.size();
			Log.v(TAG1, TAG2 + "cbList size=" + len);
			if(len ==0){
				stopUpdateService();
			}
		}
	}
	
	/**
	 * Returns false without checking when the service is not yet connected; results arrive through
	 * the callbacks, not through this return value.
	 */
	public boolean checkNewVersion(){
		boolean bCheckVersion = false;
		
		if(mBinder != null){
			mBinder.checkNewVersion();
			bCheckVersion =true;
		}
		
		return bCheckVersion;
	}
	
	/**
	 * Compares the version code last saved by the service with the installed one. A missing stored
	 * value reads as 0, and a failed package lookup leaves the installed code at
	 * Integer.MAX_VALUE, so both cases give false. Example: stored 12 and installed 10 gives true.
	 */
	public boolean hasNewVersion(){
		boolean bNewVersion = false;
		if(mContext != null){
			int update_version = mPrefs.getInt(PREF_UPDATE_VERSION, 0);
			String pkgName;
			
			int app_versionCode = Integer.MAX_VALUE;
			
			pkgName =mContext.getApplicationInfo().packageName;
			try {
				app_versionCode = mContext.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			
				e.printStackTrace();
			}
			Log.v(TAG1, TAG2 + "hasNewVersion update_version="+update_version +" app_versionCode="+app_versionCode); 
			if(update_version >app_versionCode)
				bNewVersion = true;
		}
		return bNewVersion;
	}
	

	private void startUpdateService(){
		Log.v(TAG1, TAG2 + "startUpdateService");
		Intent intent = new Intent();
		intent.setAction("com.obbetia.skypai.update.BIND_SERVICE"); 
		// BIND_AUTO_CREATE creates the service if it is not running; the connection callbacks
		// arrive later on the main thread.
		isBound = mContext.bindService(intent, Connection, Context.BIND_AUTO_CREATE );
		Log.v(TAG1, TAG2 + "startUpdateService isBound="+isBound);
	}
	
	private void stopUpdateService(){
		Log.v(TAG1, TAG2 + "stopUpdateService");
	
		if(isBound == true){
			mContext.unbindService(Connection);
			isBound = false;
			mBinder = null;
		}
	}
	
	/**
	 * The file's existence is not checked here; hasDownloadApk is the helper that verifies it.
	 */
	public static  void installNewApk(Context context){
		Intent installApkintent =null;
		
		installApkintent = new Intent(Intent.ACTION_VIEW);
		installApkintent.setDataAndType(Uri.fromFile(new File(UPDATE_DOWNLOAD_DIR, DOWNLOAD_FILE_NAME)),
				"application/vnd.android.package-archive");
		context.startActivity(installApkintent);
	}
	
	/**
	 * True only when the file exists and parses as an APK whose package name matches this app. A
	 * file that cannot be parsed is deleted; a parseable APK of another package is kept but
	 * reported as false.
	 */
	public static boolean hasDownloadApk(Context context){
		boolean bDownloadApk=false;
		
		String filePath=UPDATE_DOWNLOAD_DIR +"/"+DOWNLOAD_FILE_NAME;
		String app_pkgName = context.getApplicationInfo().packageName;
		
		File downLoadApk =new File(UpdateManager.UPDATE_DOWNLOAD_DIR,UpdateManager.DOWNLOAD_FILE_NAME);
		if(downLoadApk.exists()){
			PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 1);
			if(packageInfo != null){
				if(app_pkgName.equals(packageInfo.packageName) == true){
					bDownloadApk = true;
				}
			}else{
				downLoadApk.delete();
			}
		}
		
		return bDownloadApk;
	}
	
	/**
	 * Returns Integer.MIN_VALUE when the file is missing or cannot be parsed, so the installed
	 * version compares as not older.
	 */
	public static int  getDownloadApkVersion(Context context){
		int apk_versionCode = Integer.MIN_VALUE;

        String filePath= UPDATE_DOWNLOAD_DIR +"/"+ UpdateManager.DOWNLOAD_FILE_NAME;
		PackageInfo info= context.getPackageManager()
				.getPackageArchiveInfo(filePath, 1);
		if(info!=null){
			apk_versionCode = info.versionCode;
		}
        return apk_versionCode;
	}
	
	/**
	 * Integer.MAX_VALUE on a lookup failure means no stored or downloaded version compares as
	 * newer.
	 */
	public static int getAppVersionCode(Context context){
		int app_versionCode = Integer.MAX_VALUE;
		  
		String pkgName = context.getApplicationInfo().packageName;
		
		try {
			app_versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Log.v(TAG1, TAG2 + "getAppVersionCode app_versionCode="+app_versionCode); 
		
		return app_versionCode;
	}
	
	/**
	 * Snapshot of the last saved server reply. With nothing saved, update_version reads 0, so it
	 * never exceeds an installed code.
	 */
	public static UpdateInfo getUpdateInfo(Context context){
		UpdateInfo info = new UpdateInfo();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		info.user_version = 	prefs.getString(PREF_USER_VERSION, "0");
		info.update_version =prefs.getInt(PREF_UPDATE_VERSION, 0);
		info.download_url=		prefs.getString(PREF_DOWNLOAD_URL, "");
		info.update_note =		prefs.getString(PREF_UPDATE_NOTE, "");
				
		return info;
	}
	
	
	/**
	 * Returns NETWORK_INAVAILABLE when there is no connected active network. Mobile and Wi-Fi map
	 * to this class's codes, and any other type is returned as ConnectivityManager's raw value.
	 */
	public static int checkNetworkType(Context context) {
		int nRet = NETWORK_INAVAILABLE;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isConnected())) {
			nRet = networkInfo.getType();
			if (nRet == ConnectivityManager.TYPE_MOBILE)
				nRet = NETWORK_MOBILE;
			else if (nRet == ConnectivityManager.TYPE_WIFI)
				nRet = NETWORK_WIFI;
		}
			
		return nRet;
	}

}

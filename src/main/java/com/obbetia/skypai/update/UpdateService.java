/*
 * Bound service that checks for a newer app version and notifies registered UpdateCallback
 * listeners. On creation it deletes a downloaded APK whose version is not above the installed one.
 * A check first trusts the version code saved in preferences: if it already exceeds the installed
 * code, listeners are told at once with null. Otherwise a background thread fetches the server
 * JSON, saves its fields to the default SharedPreferences, and posts the UpdateInfo to a
 * main-thread Handler, which passes it to every listener. The service owns the listener list, and
 * clients manage it through ServiceBinder.
 */
package com.obbetia.skypai.update;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateService extends Service {
	public static final String TAG1="SkyPai";
	public static final String TAG2="UpdateService ";
	/**
	 * One binder is returned to every client, so all bound managers share mCbList.
	 */
	private ServiceBinder mbinder = new ServiceBinder();
	/**
	 * Created in onCreate, which runs before onBind, so binder calls find it initialised.
	 */
	private ArrayList<UpdateCallback> mCbList=null;
	private SharedPreferences mPrefs = null;
	/**
	 * A local binder: the manager casts the IBinder back to this class, so clients must run in the
	 * same process.
	 */
	public class ServiceBinder extends Binder{
		public void registerCallback(UpdateCallback cb){
			boolean isNewCb=true;
			
			if(cb != null){
				// Scans the whole list without stopping early; a cb equal to any entry is not
				// added again.
				for(int i=0;i<mCbList.size();i++){
					if(mCbList.get(i).equals(cb)){
						isNewCb=false;
					}
				}
				if(isNewCb)
					mCbList.add(cb);
			}
		}
		
		public void unRegisterCallback(UpdateCallback cb){
			// Removes the first equal entry; a cb that is not in the list is ignored.
			mCbList.remove(cb);
		}
		
		public void checkNewVersion(){
			checkVersion();
		}
		
		/**
		 * Delivers on the calling thread, unlike fetched results, which come through mHandler.
		 */
		public void notifyVersion(UpdateInfo info){
			Log.v(TAG1, TAG2 + "notifyVersion coming");
			notifyCallback(info);
		}
	}
	
	/**
	 * Created on the main thread that constructs the service, so handleMessage runs there and
	 * listeners are called on the UI thread even though the fetch runs on a worker.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// A message with what 0 carries the parsed UpdateInfo in obj.
			case 0:
				UpdateInfo info = (UpdateInfo)msg.obj;
				notifyCallback(info);
				break;
			}
		}
	};
	
	public void onCreate(){
		super.onCreate();
		Log.v(TAG1, TAG2 + "onCreate");
		
		int app_versionCode;
		int apkFile_versionCode;
		boolean hasApk;
		
		mCbList=new ArrayList<UpdateCallback>();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		//delete APK file when it has already been installed.
		app_versionCode = UpdateManager.getAppVersionCode(this); 
		hasApk = UpdateManager.hasDownloadApk(this);
		
		if(hasApk){
			apkFile_versionCode = UpdateManager.getDownloadApkVersion(this);
			Log.v(TAG1, TAG2 + "zzz apkFile_versionCode="+apkFile_versionCode +" app_versionCode="+app_versionCode);
			// Example: with installed code 15, a file at 15 or 14 is already installed or older
			// and is removed, while a file at 16 is kept.
			if(apkFile_versionCode <= app_versionCode){
				File downLoadApk =new File(UpdateManager.UPDATE_DOWNLOAD_DIR,UpdateManager.DOWNLOAD_FILE_NAME);
				if(downLoadApk.exists()){
					downLoadApk.delete();
					Log.v(TAG1, TAG2 + "zzz APK file deleted");
				}
			}
		}
	}
	
	/**
	 * Calls listeners by index over the current list, on whichever thread invokes it.
	 */
	private void notifyCallback(UpdateInfo info){
		int cbSize=0;
		
		cbSize = mCbList.size();
		Log.v(TAG1, TAG2 + "new version notify callback number="+cbSize);
		for(int i=0;i<cbSize;i++){
			mCbList.get(i).NewVersionNotify(info);
		}
	}
	
	public IBinder onBind(Intent intent){
		Log.v(TAG1, TAG2 + "onBind");
		return mbinder;
	}
	
	public boolean onUnbind(Intent intent){
		Log.v(TAG1, TAG2 + "onUnbind");
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
	
	public int onStartCommand(Intent intent,int flags, int startId){
		Log.v(TAG1, TAG2 + "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void onDestroy(){
		super.onDestroy();
		Log.v(TAG1, TAG2 + "onDestroy");
	}
	
	private void checkVersion(){
		// A stored code above the installed one, such as 12 over 10, means an update was already
		// found, so listeners get null at once and no request is sent.
		int update_version=mPrefs.getInt(UpdateManager.PREF_UPDATE_VERSION, 0);
		int app_verCode = UpdateManager.getAppVersionCode(this);
		
		if(update_version >app_verCode){
			notifyCallback(null);	
		}else{
			Thread th = new Thread(){
				public void run(){
					
					HttpGet request = new HttpGet(UpdateManager.CHECK_VERSION_URL);
					HttpClient httpClient =new DefaultHttpClient();
					
					try {
						HttpResponse response =httpClient.execute(request);
						// Replies other than 200 are dropped with nothing saved or sent.
						if(response.getStatusLine().getStatusCode()== HttpURLConnection.HTTP_OK){
							String jsonStr = EntityUtils.toString(response.getEntity());
							Log.v(TAG1, TAG2 + "jsonStr="+jsonStr);
							// A literal [] is the server's empty answer: nothing is saved and no
							// listener is called.
							if(jsonStr.equals("[]")){
								Log.v(TAG1, TAG2 + "already last version");
							}else{
								try {
									UpdateInfo info;
									JSONArray AllArray = new JSONArray(jsonStr);
								
									AllArray.length();
									// Only the first element is read. A null element, a missing
									// key or a non-numeric product_version_code throws into the
									// catch below, so nothing is saved or sent.
									JSONObject jsonObj = AllArray.optJSONObject(0);
									info=new UpdateInfo();
									info.user_version= jsonObj.getString("product_version");
									info.update_version=Integer.parseInt(jsonObj.getString("product_version_code"));
									info.download_url=	jsonObj.getString("download_url");
									info.update_note = jsonObj.getString("vs_note");
									
									Log.v(TAG1, TAG2 + "user_version="+info.user_version);
									Log.v(TAG1, TAG2 + "server_version="+info.update_version);
									Log.v(TAG1, TAG2 + "download_url="+info.download_url);
									Log.v(TAG1, TAG2 + "update_note="+info.update_note);
									// Preferences are committed before listeners are told, so
									// getUpdateInfo and hasNewVersion see the new values when a
									// callback reads them.
									SharedPreferences.Editor editor=mPrefs.edit();
									editor.putString(UpdateManager.PREF_USER_VERSION, info.user_version);
									editor.putInt(UpdateManager.PREF_UPDATE_VERSION, info.update_version);
									editor.putString(UpdateManager.PREF_DOWNLOAD_URL, info.download_url);
									editor.putString(UpdateManager.PREF_UPDATE_NOTE, info.update_note);
									editor.putLong(UpdateManager.PREF_CHECK_TIME, System.currentTimeMillis());
									editor.commit();
									
									// Passed to mHandler because this worker is not the main
									// thread; listeners run in handleMessage.
									Message m= new Message();
									m.what=0;
									m.obj = info;
									mHandler.sendMessage(m);
								}catch(Exception e){
									e.printStackTrace();
									Log.v(TAG1, TAG2 + "JSONObject error="+e.toString());
								}
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			};
			
			th.start();
		}
	}
	
}

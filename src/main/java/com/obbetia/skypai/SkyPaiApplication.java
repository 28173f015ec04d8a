/*
 * Sets up process-wide state when the app starts: onCreate fills the static phoneUuid and
 * softVerison fields, which other code reads directly along with the fixed module, control-key,
 * push-result and search-result codes declared here. The UUID is derived from telephony and
 * settings identifiers, and the version comes from the package manager.
 */
package com.obbetia.skypai;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class SkyPaiApplication extends Application {
	//手机类型
	public static final int PhoneType_Android = 0;
	//模块：本地
	public static final int Module_Local = 0;
	//模块：网络
    public static final int Module_Net = 1;
    //模块：控制
    public static final int Module_Control = Module_Net + 1;
    //本地音乐/视频/图片
    public static final String Local_Music = "Music";
	public static final String Local_Movie = "Movie";
	public static final String Local_Picture = "Picture";
	//控制关键字	
	public static final String Key_Play = "Play";
	public static final String Key_Pause = "Pause";
	public static final String Key_Vol_Up = "Volume_Up";
	public static final String Key_Vol_Down = "Volume_Down";
	public static final String Key_Mute = "Mute";
	//手机UUID
	public static String phoneUuid = "";
	//手机类型
	public static int phoneType = PhoneType_Android;
	//手机信息
	public static String phoneName = Build.MANUFACTURER+" "+Build.MODEL;
	//软件定制版本
	public static String softCustomizedVersion = "Sky";
	//软件版本
	public static String softVerison = "";
	public static int hitCount = 0;
	//message flag
	public static final int Push_Failture = 0;
	/**
	 * Push_Success works out to 1 and Push_Failture is 0, while Push_UnKnown is -1 so it differs
	 * from both.
	 */
	public static final int Push_Success = Push_Failture + 1;
	public static final int Push_UnKnown = -1;
    //查询有无搜索结果
	public static final int Search_HasResult = 0;
	public static final int Search_NoResult = Search_HasResult + 1;
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity starts, so both static fields are filled
		// by the time screens read them.
		getUUID(); //获取唯一设备号
		getSoftVersion();//获取软件版本
	}
	/**
     * 获取手机唯一识别码（UUID）
     * 根据手机Android_ID、设备ID(IMEI)和SIM卡序列号而生成UUID
     */
    private void getUUID(){
    	final TelephonyManager tm = (TelephonyManager) getBaseContext()
                                                       .getSystemService(Context.TELEPHONY_SERVICE);
    	final String tmDevice, tmSerial, androidId;
    	// Concatenating with "" turns a null identifier into the text "null", so a missing value
    	// still hashes to a fixed number instead of throwing.
    	tmDevice = "" + tm.getDeviceId();
    	tmSerial = "" + tm.getSimSerialNumber();
    	androidId = "" + Settings.Secure.getString(getContentResolver(),
                                                                   Settings.Secure.ANDROID_ID);
        // The Android ID hash, sign-extended, forms the high 64 bits; the low 64 bits hold the
        // device ID hash in the top half and the SIM serial hash in the bottom half. The
        // 0xffffffffL mask stops a negative serial hash, for example -1, from sign-extending to
        // all ones and erasing the device half.
        UUID deviceUuid = new UUID(androidId.hashCode(), 
                                   ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        SkyPaiApplication.phoneUuid = deviceUuid.toString();
    }
    /**
     * 获取软件版本
     */
    private void getSoftVersion(){
    	PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();
	        try {
				info = manager.getPackageInfo(this.getPackageName(), 0);
				// If the package is not found, softVerison keeps its empty default.
				SkyPaiApplication.softVerison = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    }
}

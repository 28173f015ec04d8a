/*
 * Static helpers for dp-to-pixel conversion, app storage folders, file-size and duration text,
 * version lookup and a CJK character test. The folder helpers build on getDir, which places a DIR
 * folder under external storage and creates it on demand. getTempDir, getVedioDir and getAppDir
 * each add one subfolder below it. Only getAppDir falls back, first to /flash and then to internal
 * files storage, when external storage is missing.
 */
package com.obbetia.localmedia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class UtilClass {
	public static final String DIR = "Ushi";
	public static final String TEMP_DIR = "temp";
	public static final String Vedio_DIR = "vedio";
	public static final String App_DIR = "app";

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 11dp at
		// density 1.5 is 16.5, plus 0.5 gives 17, where plain truncation would give 16.
		return (int) (dpValue * scale + 0.5f);
	}
	public static float dip2pxFloat(Context context, float dpValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		// No +0.5 offset: nothing is truncated here.
		return dpValue * scale;
	}
	/**
	 * Returns null when getDir finds no external storage; the mkdir result is not checked, so the
	 * returned folder may not exist.
	 */
	public static File getTempDir(){
		File dirTemp = null;
		File dir = getDir();
		if(dir != null && dir.exists()){
			dirTemp = new File(dir,TEMP_DIR);
			if(!dirTemp.exists()){
				dirTemp.mkdir();
			}
		}
		return dirTemp;
	}
	public static File getVedioDir(){
		File vedioTemp = null;
		File dir = getDir();
		if(dir != null && dir.exists()){
			vedioTemp = new File(dir,Vedio_DIR);
			if(!vedioTemp.exists()){
				vedioTemp.mkdir();
			}
		}
		return vedioTemp;
	}
	
	public static File getAppDir(Context context){
		File dirApp = null;
		File dir = getDir();
		//sdcard 有的情况
		if(dir != null && dir.exists()){
			dirApp = new File(dir,App_DIR);
			if(!dirApp.exists()){
				dirApp.mkdir();
			}
		}
		//sdcard无，flash有的情况
		else if(UtilClass.hasFlash()){
			File ushi = new File("/flash/"+DIR);
			if(!ushi.exists()){
				ushi.mkdir();
			}
			dirApp = new File(ushi,App_DIR);
			if(!dirApp.exists()){
				dirApp.mkdir();
			}
		}
		//sdcard,flash无的情况
		else{
			File ushi = new File(context.getFilesDir(),DIR);
			if(!ushi.exists()){
				ushi.mkdir();
			}
			dirApp = new File(ushi,App_DIR);
			if(!dirApp.exists()){
				dirApp.mkdir();
			}
		}
		return dirApp;
	}
	// /flash is usable if a test file can be created there
	private static boolean hasFlash(){
		String path = "/flash/"+"test.dat";
		File file = new File(path);
		try {
			if(file.createNewFile()){
				file.delete();
				return true;
			}
		} catch (IOException e) {
		}
		return false;
	}
	public static File getDir(){
		File dir = null;
		// Tests whether the external storage path exists rather than checking its mount state,
		// then creates DIR beneath it when absent.
		String state = Environment.getExternalStorageDirectory().toString();
		if(state != null && new File(state).exists()){
			dir = Environment.getExternalStorageDirectory();
			dir = new File(dir,DIR);
			if(!dir.exists()){
				dir.mkdir();
			}
		}
		return dir;
	}
	public static String computeLength(long length){
		// Counts how often the length divides by 1024 before reaching zero, then scales once by
		// that power: 1536 gives i = 1 and 1.50K, and 500 gives i = 0 and 500.00Byte.
		int i =0;
		long temp = length;
		while(true){
			temp /= 1024;
			if(temp <= 0){
				break;
			}
			++i;
		}
		double value = length / Math.pow(1024, i);
		DecimalFormat dcmFmt = new DecimalFormat("0.00");
		String result = dcmFmt.format(value);
		String unit = "Byte";
		switch(i){
		case 0:
			unit = "Byte";
			break;
		case 1:
			unit = "K";
			break;
		case 2:
			unit = "M";
			break;
		case 3:
			unit = "G";
			break;
		}
		return result+unit;
	}
	/**
	 * function:格式化毫秒时间为:分隔的格式
	 * @param millis long:毫秒单位时间
	 * @param needDay boolean:需要天为true,不需要为false
	 * @param needMills boolean:需要毫秒为true,不需要毫秒为false
	 * @return 形如00:00:00格式(不需要天且小时为00时为00:00)，如果需要加天则为00:00:00:00，需要毫秒时末尾加.000
	 */
	public static String millisTimeToDotFormat(long millis,boolean needDay,boolean needMills){
		//1s = 1000ms
		//1min = 60s = 60000ms
		//1h = 3600s = 3600000ms
		//1d = 24h = 24*3600*1000ms
		final long s = 1000;
		final long min = 60*s;
		final long hour = 60*min;
		final long day = 24*hour;
		String tmpForDay = "";
		String tmpForMills = "";
		//天
		long d = millis/day;
		//时
		long h = (millis - d*day)/hour;
		//分
		long mi = (millis - d*day - h*hour)/min;
		//秒
		long se = (millis - d*day - h*hour - mi*min)/s;
		//毫秒
		long mill = (millis - d*day - h*hour - mi*min - se*s);
		// Worked example: 3723004 ms gives h 1, mi 2, se 3, mill 4, so with needDay false and
		// needMills true the result is 01:02:03.004.
		String strD = "";
		if(d<10){
			strD = "0"+d;
		}
		else{
			strD = ""+d;
		}
		String strH = "";
		if(h<10){
			strH = "0"+h;
		}
		else{
			strH = ""+h;
		}
		String strM = "";
		if(mi<10){
			strM = "0"+mi;
		}
		else{
			strM = ""+mi;
		}
		String strS = "";
		if(se<10){
			strS = "0"+se;
		}
		else{
			strS = ""+se;
		}
		String strML = "";
		// Pads milliseconds to three digits, so 4 becomes 004 and 45 becomes 045.
		if(mill>=0 && mill<10){
			strML = "00"+mill;
		}
		else if(mill<100){
			strML = "0"+mill;
		}
		else{
			strML = ""+mill;
		}
		if(needDay){
			tmpForDay = strD+":";
		}
		if(needMills){
			tmpForMills = "."+strML;
		}
		String time = "00:00:00";
		if(needDay){
			time = tmpForDay+strH+":"+strM+":"+strS+tmpForMills;
		}
		else{
			// Without days, a zero hour is dropped: 125000 ms gives 02:05.
			if(strH.equals("00")){
				time = strM+":"+strS+tmpForMills;
			}
			else{
				time = strH+":"+strM+":"+strS+tmpForMills;
			}
		}
		return time;
	}
	public static int getVerCode(Context context) {  
    	// Stays -1 when the package manager cannot find this app's own package.
    	int vercode = -1;  
        try {  
            vercode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
        }  
        return vercode;  
   } 
	//判断字符串中是否含有中文，含有中文时返回true；否则返回false；
  	public static final boolean isChineseCharacter(final String str)
  	{
  	    char[] c = str.toCharArray();
  	    for (int i = 0; i < c.length; i++)
  	    {
  	        // 0x4E00 to 0x9FBB lies in the CJK Unified Ideographs block, and the first match ends
  	        // the scan.
  	        if (c[i] >= 0x4E00 && c[i] <= 0x9fbb)
  	        {
  	             return true;
  	        }
  	    }
  	    return false;
  	}
}

/*
 * Locates and provisions a single sniffer plugin jar in the app's private "plugin" directory.
 * isPluginExists, getPluginFile and getPluginTemp all resolve their paths through getPluginDir, so
 * every path lives in that one directory. copyToStorage seeds the jar from the bundled asset, and
 * getVersionCode reads a "VersionCode" attribute from the manifest of that same file. The update
 * and unzip methods only log, so the installed jar changes only through copyToStorage.
 */
package com.obbetia.skyclientcenter.video.plugin;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * @ClassName: PluginUtils   
 * @Description: 插件工具
 */
public class PluginUtils {

	public static final String DEX_SUFFIX_STRING = ".dex";      
	public static final String JAR_SUFFIX_STRING = ".jar";      
	public static final String URL_PLUGIN_STRING = "RealVideoUrlSnifferPlugin";
	
	public static final String URL_PLUGIN_NAME = "RealVideoUrlSnifferPlugin.jar";
	public static final String URL_FIRST_PLUGIN_NAME = "VideoUrlSnifferPlugin.zip";
	
	/**
	 * 判断插件是否已经下载 
	 * @param context
	 * @return
	 */
	public static boolean isPluginExists(Context context) {
		return getPluginFile(context).exists();
	}

	/**
	 * 获取插件目录 
	 * @param context
	 * @return
	 */
	public static File getPluginDir(Context context)  {
		// getDir creates the directory if it is absent and names it with an "app_" prefix under
		// the app data folder, as standard Android behaviour.
		return context.getDir("plugin", Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取插件文件
	 * @param context
	 * @return
	 */
	public static File getPluginFile(Context context) {
		return new File(getPluginDir(context), URL_PLUGIN_NAME);
	}
	
	/**
	 * 获取临时存放目录
	 * @param context
	 * @return
	 */
	public static File getPluginTemp(Context context) {
		return new File(getPluginDir(context), URL_FIRST_PLUGIN_NAME);
	}
	
	/**
	 * 自带插件拷贝到插件目录 
	 * @return
	 */
	public static boolean copyToStorage(Context context) {
		boolean result = true;
		try {
			// The asset is written under URL_PLUGIN_NAME, so the stored file name differs from the
			// asset name.
			InputStream ins = context.getAssets().open("plugin/VideoUrlSnifferPlugin.jar");

			File storageFile = getPluginFile(context);
			// FileOutputStream truncates an existing plugin file, so a copy replaces any jar
			// installed before.
			FileOutputStream fos = new FileOutputStream(storageFile);
			byte[] buffer = new byte[1024];  
			int length = -1;
			// read blocks until it has at least one byte or returns -1 at end of stream, so
			// testing for > 0 ends the loop exactly at end of stream.
			while((length = ins.read(buffer, 0, 1024)) > 0) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			ins.close();
		}catch(Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing asset or an unwritable directory, is reported as
			// false rather than thrown.
			result = false;
		}

		return result;
	}
	
	/**
	 * Returns 0 when the jar is missing or unreadable, has no manifest, or lacks the attribute;
	 * otherwise it parses the attribute as a decimal int. Example: "VersionCode: 12" yields 12. A
	 * non-numeric value raises NumberFormatException to the caller, since only IOException is
	 * caught.
	 */
	public static int getVersionCode(Context context) {
		int version = 0;
		Manifest manifest = null;
		try {
			JarFile jarFile = new JarFile(getPluginFile(context));
			manifest = jarFile.getManifest();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(manifest != null) {
			Attributes attributes = manifest.getMainAttributes();
			if(attributes != null) {
				String versionCode = attributes.getValue("VersionCode");
				if(versionCode!=null) {
					version = Integer.valueOf(versionCode);
				}
			}
		}
		return version;
	}


	/**
	 * 更新插件，目前只记录日志
	 * @param context
	 * @param newpluginname
	 * @param pluginVersion
	 */
	public static void upDatePlugin(final Context context,final String newpluginname,final long pluginVersion) {
		Log.i("totem", "PluginUtils->upDatePlugin");
	}

	/**
	 * @Description:   下载更新文件后解压缩，目前只记录日志并返回false   
	 * @param context
	 * @param pluginname
	 * @return
	 */
	private static boolean unZipPluginFile(Context context,String pluginname) {
		Log.i("totem", "PluginUtils->unZipPluginFile");
		return false;
	}
}

/*
 * Loads the plugin jar prepared by PluginUtils through a DexClassLoader and exposes the loaded
 * plugin object through a lazily created singleton. getInstance builds the controller and runs
 * createPlugin; when loading fails it returns null and leaves the singleton unset, so the next
 * call tries again. The other public methods forward to the static mPlugin, which a successful
 * load sets before the instance is handed out.
 */
package com.obbetia.skyclientcenter.video.plugin;

import android.content.Context;
import android.util.Log;

import com.obbetia.webservice.sniffer.plugin.VideoURLSnifferPluginControl;

import dalvik.system.DexClassLoader;

/**
 * @ClassName: UrlSnifferPluginControl   
 * @Description: URL嗅探器
 */
public class UrlSnifferPluginControl {
	private static final String TAG = "hq";

	private static UrlSnifferPluginControl mController = null;
	/**
	 * Static, so it is shared by every controller and replaced on each successful load.
	 */
	private static VideoURLSnifferPluginControl.IVideoURLSnifferPlugin mPlugin = null;
	private static final String PLUGIN_CLASS = "com.obbetia.url.resolver.plugin.VideoURLSnifferPluginCtl";

	/**
	 * 创建插件 
	 * @param context
	 * @return
	 */
	private boolean createPlugin(Context context) {
		try { 
			Log.i(TAG, "loading... plugin");

			boolean exist = PluginUtils.isPluginExists(context);
			if(!exist) {
				Log.i(TAG, "plugin dir does not exist or not a directory.");
				return false;
			}else {
				// tempFileDir is only logged; the class loader uses the jar path and the plugin
				// directory.
				String pluginFilename = PluginUtils.getPluginFile(context).getAbsolutePath();
				String tempFileDir = PluginUtils.getPluginTemp(context).getAbsolutePath();
				String pluginFileDir = PluginUtils.getPluginDir(context).getAbsolutePath();
				Log.i(TAG, "pluginFilename="+pluginFilename+"  tempFileDir="+tempFileDir + "  pluginFileDir="+pluginFileDir);
	            // The plugin directory doubles as the optimized-dex output directory, and the
	            // app's own loader is the parent, so the plugin interface type resolves to the
	            // app's copy and the cast below works.
	            DexClassLoader dcLoader = new DexClassLoader(pluginFilename, pluginFileDir, null,context.getClassLoader());
	            
				// The class is created through its public no-argument constructor; a missing
				// class, a failing constructor or a class that does not implement the interface
				// all end in the catch block.
				mPlugin = (VideoURLSnifferPluginControl.IVideoURLSnifferPlugin) dcLoader.loadClass(PLUGIN_CLASS).newInstance();
				if(mPlugin == null) {
					Log.i(TAG, "load controller failed!!!");
					return false;
				}		
			}
		} catch (Exception e) { 
			// 处理类获取故障  
			e.printStackTrace();
			Log.e(TAG, "load tvcontroller exception!!"+e.getMessage().toString());
			Log.d(TAG, "hqload tvcontroller exception!!");
			return false;
		} 
		Log.d(TAG, "hqloaded "+" compress plugin");
		return true;
	}

	/**
	 * Returns null when the jar is absent or cannot be loaded, so callers must check the result
	 * before use.
	 */
	public static UrlSnifferPluginControl getInstance(Context context) {
		if(mController == null) {
			mController = new UrlSnifferPluginControl();
			boolean result = mController.createPlugin(context);
			if(result == false) {
				mController = null;
			}
		}
		return mController;
	}

	/**
	 * 获取插件名称
	 * */
	public String getName() {
		return mPlugin.getName();
	}

	/**
	 * 获取插件版本号
	 * */
	public int getVersion() {
		return mPlugin.getVersion();
	}

	/**
	 * 获取插件的生产厂商
	 * */
	public String getProducer()  {
		return mPlugin.getProducer();
	}

	/**
	 * 获取插件适用型号
	 * */
	public String getCompatible()  {
		return mPlugin.getCompatible();
	}

	/**
	 * 获取插件分类
	 * */
	public String getCategorie()  {
		return mPlugin.getCategorie();
	}

	/**
	 * 插件是否适用某型号
	 * */
	public boolean isCompatible(String TVmodel)  {
		return mPlugin.isCompatible(TVmodel);
	}

	/**
	 * 提供获取地址的接口
	 * @param videoUrl
	 * @return
	 */
	public com.obbetia.webservice.sniffer.plugin.VideoURLResult getVideoURLResult(String videoUrl) {
		return mPlugin.getVideoURLResult(videoUrl);
	}
}

/*
 * Plain data holder describing one app package offered by a store: name, package name, version
 * code, display version, download address, update notes and update time.
 */
package com.obbetia.webSDK.webservice.tcappstore;

public class StoreApkInfo {

    /**
	 * apk名称
	 */
	public String appName;
    /**
     * apk包名
     */
    public String appPackage_Name;
    /**
     * apk版本号
     */
    public String verCode;
    /**
     * apk显示版本
     */
    public String verName;
    /**
     * apk下载地址
     */
    public String apkDownUrl;
    /**
     * apk介绍
     */
    public String updateInfo;
    
    /**
     * apk 更新时间
     */
    public String updateTime;
    
    
}

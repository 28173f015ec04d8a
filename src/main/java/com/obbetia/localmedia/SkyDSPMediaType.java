package com.obbetia.localmedia;

/**
 * 播放类型
 * 
 */
public enum SkyDSPMediaType {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	ONLINE_CHANNEL, // 网络频道
	ONLINE_PROGRAM, // 网络节目
	INTERNET, // 互联网媒体
	LOCAL, // 本地
}

/*
 * Names the business types a log stream can belong to; LogSubmitUtil passes a constant's name as
 * the pack name carried in every packet.
 */
package com.obbetia.datacollection;

public enum BusinessEnum {
	//业务之间用,分割，每条业务可以在最后加上说明
	
	/*
	 * 业务：开发者联系我们
	 */
	BJADevConnect,
	
	/*
	 * 业务：软件运行信息
	 */
	BJSoftwareUseInfo,
	
	/*
	 * 业务：点击触发
	 */
	BJHit,
	
	/*
	 * 业务：在线搜索上报
	 */
	BJOnlineSearch,
	
	/*
	 * 业务：搜索结果统计
	 */
	BJSearchResult,
	
	/*
	 * 业务：IPTV点播
	 */
	BJIPTV,
	
	/*
	 * 业务：手机开机时统计开机信息
	 */
	BJButtonOn,
	
	/*
	 * 业务：资源推送
	 */
	BJRsPush,
	
	/*
	 * 业务：获取dongle配置信息
	 */
	BJConfigDongle;
}

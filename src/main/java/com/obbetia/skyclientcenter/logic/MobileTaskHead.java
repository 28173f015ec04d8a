/*
 * Carries one task between UI code and business logic: a numeric id from TaskIDs, arguments as
 * either a Map or an Object array, sender and receiver names, an integer tag and an optional
 * UICallBack for sending results back to a screen. Each constructor fills a different subset of
 * these, and any field it skips keeps its default: null params and paramObjs, empty from and to,
 * tag -1, no callback. Equality looks only at the task id, so two heads with the same id but
 * different arguments count as equal.
 */
package com.obbetia.skyclientcenter.logic;

import java.util.Map;

/**
 * 为手机端的任务头文件，用于在UI端与业务端沟通
 */

public class MobileTaskHead {
	
	@SuppressWarnings("unused")
	private String TAG = "MobileTaskHead";

	/**
	 * 任务号
	 */
	private int taskID = 0;

	/**
	 * 任务参数
	 */
	private Map params = null;

	/**
	 * 任务参数
	 */
	private Object[] paramObjs = null;

	/**
	 * 发送者
	 */
	private String from = "";

	/**
	 * 处理者
	 */
	private String to = "";
	
	/**
	 * 任务tag
	 */
	private int tag = -1;
	
	/**
	 * Set only through the constructors that take a UICallBack; there is no setter, so it cannot
	 * change after construction and stays null otherwise.
	 */
	private UICallBack toUICB = null;

	/**
	 * 只有任务ID的构造函数
	 * @param id
	 */
	public MobileTaskHead(int id) {
		taskID = id;
	}

	/**
	 * Array-argument form that answers through a callback; the params Map stays null, so a handler
	 * must read getTaskParamObjs, not getTaskParams.
	 */
	public MobileTaskHead(int id, UICallBack _toUICB, Object[] _params) {
		taskID = id;
		paramObjs = _params;
		toUICB = _toUICB;
	}

	/**
	 * Array-argument form addressed by receiver name; toUICB stays null.
	 */
	public MobileTaskHead(int id, String receiver, Object[] _params) {
		taskID = id;
		paramObjs = _params;
		to = receiver;
	}

	/**
	 * Map-argument forms: paramObjs stays null, and each one sets either a callback or a receiver,
	 * never both.
	 */
	public MobileTaskHead(int id, Map _params, UICallBack _toUICB) {
		taskID = id;
		params = _params;
		toUICB = _toUICB;
	}

	public MobileTaskHead(int id, Map _params, String receiver) {
		taskID = id;
		params = _params;
		to = receiver;
	}

	/**
	 * The two four-argument forms also record a sender name in from.
	 */
	public MobileTaskHead(int id, Map _params, String sender,
			UICallBack _toUICB) {
		taskID = id;
		params = _params;
		from = sender;
		toUICB = _toUICB;
	}

	public MobileTaskHead(int id, Map _params, String sender, String receiver) {
		taskID = id;
		params = _params;
		from = sender;
		to = receiver;
	}

	/**
	 * Compares task ids only, so the argument must be a non-null MobileTaskHead or the cast or the
	 * call throws.
	 */
	@Override
	public boolean equals(Object o) {
		MobileTaskHead other = (MobileTaskHead) o;
		return other.getTaskId() == taskID;
	}

	/**
	 * 设置任务号
	 * 
	 * @param id
	 */
	public void setTaskId(int id) {
		// Changing the id also changes which other heads this one is equal to.
		taskID = id;
	}

	/**
	 * 获取任务号
	 * 
	 * @return
	 */
	public int getTaskId() {
		return taskID;
	}

	/**
	 * 设置任务参数
	 * 
	 * @param _params
	 */
	public void setTaskParams(Map _params) {
		// Replaces only the Map; an Object array given to a constructor is kept alongside it.
		params = _params;
	}

	/**
	 * 获取任务参数
	 * 
	 * @return
	 */
	public Map getTaskParams() {
		return params;
	}

	/**
	 * 获取任务参数
	 * @return
	 */
	public Object[] getTaskParamObjs(){
		// Null unless an Object-array constructor was used; no setter exists for it.
		return paramObjs;
	}
	
	/**
	 * 获取回调函数
	 * @return
	 */
	public UICallBack getUICB(){
		return toUICB;
	}
	
	/**
	 * 设置发送者ID
	 * 
	 * @param name
	 */
	public void setSender(String name) {
		from = name;
	}

	/**
	 * 设置接收者ID
	 * 
	 * @param name
	 */
	public void setReceiver(String name) {
		to = name;
	}

	/**
	 * 获取接收端ID
	 * 
	 * @return
	 */
	public String getReceiver() {
		// Empty string, not null, when no receiver was given.
		return to;
	}
	
	/**
	 * 设置任务tag
	 * @param tag
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	/**
	 * 获取任务tag
	 * @return
	 */
	public int getTag() {
		// Returns -1 unless setTag was called, a value none of the TaskTag constants uses.
		return tag;
	}
	
	/**
	 * Key names for the params Map. The class is an inner non-static class, but its constants are
	 * compile-time constants and can be read as MobileTaskHead.ParamKey.DEVICES without an
	 * instance.
	 */
	public class ParamKey {
		public static final String DEVICES = "devices";
		public static final String DEVICE = "device";
	}

	/**
	 * 任务ID
	 */
	public static class TaskIDs {
		/**
		 * Values are grouped by area, not in numeric order. Because equals compares only ids, two
		 * constants sharing a number would make their heads equal.
		 */
		public static final int UI_SHOW_MAGICPOINT 			= 5;
		public static final int UI_HIDE_MAGICPOINT 			= 11;
		public static final int UI_SHOW_MENUVIEW 			= 13;
		public static final int UI_SHOW_MAGICMOVE 			= 14;
		public static final int UI_HIDE_MENUVIEW 			= 27;
		public static final int UI_EXIT_MAGICPOINT 			= 28;
		public static final int UI_SHOW_SHUTTLE				= 30;
		
		public static final int SERVICE_ACTION_DESTROY 		= 29;

		public static final int LAUCH_FROM_MENUVIEW 		= 32;
		public static final int USER_LOGIN 					= 23;
		public static final int USER_LOGOUT 				= 24;
		public static final int MUSIC_LOAD_LRCS 			= 42;
		public static final int MUSIC_UPDATE_LRC 			= 43;
		public static final int DOWNLOAD_PICTURE 			= 44;
		public static final int MUSIC_GET_INFO 				= 46;
		public static final int MUSIC_GET_RELATEINFO		= 47;
		public static final int MUSIC_GET_ALBUM 			= 48;
		public static final int GET_MEDIA_BS 				= 51;
		public static final int GET_RELATED_MOVIE 			= 52;
		public static final int MUSIC_GET_ALBUMSONGS 		= 53;
		public static final int GET_MOVIE_BY_NAME 			= 54;
		public static final int NOTIFY_CHANEL_CHANGE 		= 55;
		public static final int ON_GET_CHANNEL_PICTURE 		= 56;
		public static final int ON_GET_CHANNEL_PROGRAME_TIME= 57;
		public static final int ON_GET_CHANNEL_INFO 		= 58;
		public static final int ON_GET_CHANNEL_DETAIL_INFO 	= 59;
		public static final int ON_GET_CHANNEL_LIST_RESOURCES=60;
		public static final int JUDGE_MOVIE_EXIST 			= 61;
		public static final int GET_CHANNEL_CATEGORY 		= 62;
		public static final int GET_CHANNEL_LIST 			= 63;
		public static final int CHANGE_URL_TO_PLAYURL 		= 66;
		public static final int GET_INFO_BY_URL 			= 73;
		public static final int UPDATE_PLAYER_STATE 		= 76;
		
		// 用户信息相关
		public static final int GET_STAR_ID 				= 50;
		public static final int ADD_COMMENT 				= 17;
		public static final int GET_COMMENT 				= 15;
		public static final int GET_MYCOMMENT 				= 16;
		public static final int GET_REPLY 					= 34;
		public static final int ADD_REPLY 					= 33;
		public static final int GET_ADDRESS 				= 35;

		// 设备数据交互
		public static final int ON_BROWSER_DATA_GET 		= 69;
		public static final int ON_GAME_DATA_GET 			= 68;
		public static final int ON_MEDIA_DATA_GET 			= 18;
		public static final int GET_MEDIA 					= 20;
		public static final int DEVICE_SEARCH_FINISHED 		= 38;
		public static final int DEVICE_REMOVE_ALL 			= 41;
		public static final int DEVICE_REMOVE 				= 40;
		public static final int DEVICE_ADD 					= 39;
		public static final int DEVICE_CONNECTED 			= 21;
		public static final int DEVICE_CONNECT_FAILED 		= 220;
		public static final int DEVICE_DISCONNECTED 		= 22;
		public static final int DEVICE_REFRESH 				= 37;
		public static final int CHECK_PID_EXSIT 			= 19;
		public static final int GET_SEGMENT 				= 72;
		public static final int GET_INFO_RESOURES_MUSICLIST = 74;
		public static final int GET_INFO_RESOURES_MOVIELIST = 75;
		// 常规获取接口
		public static final int DATA_DOWNLOAD_FUNCTIONINFO_INTENET = 6;
		public static final int DATA_DOWNLOAD_FUNCTIONINFO_LOCAL = 7;
		public static final int GET_WEATHER_INFO 			= 36;
		public static final int UI_SHOW_TVLIST 				= 3;
		public static final int GET_TOPS_KEYS 				= 65;
		public static final int UI_SHOW_BINDING				= 2;
		public static final int GET_ADVER 					= 45;
		public static final int MOVE_GET_CATEGORY 			= 49;
		public static final int GET_SENCOND_TVINFO 			= 70;
		public static final int UI_PLAYER_SEEK 				= 71;
		public static final int GET_TV_CHANEL 				= 79;
		public static final int GET_ITEMS_LIST 				= 67;
		public static final int GET_RELATED_EPG_LIST 		= 84;
		
		public static final int GET_SYSTEM_SETTINGS_INFO 	= 78;	
		
		// 获取积分相关
		public static final int GET_SCORE_INFO				= 77;
	}
	
	/**
	 * Values for setTag, readable without an instance like ParamKey's.
	 */
	public class TaskTag {
		public static final int BIND_BUTTON_CALL_USER_DATA 	= 0;
		public static final int SET_USER_INFO_CALL_USER_DATA 	= 1;
		public static final int SETTING_CALL_USER_DATA 			= 2;
	}

}

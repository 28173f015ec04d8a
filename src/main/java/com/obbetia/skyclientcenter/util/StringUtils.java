/*
 * Gathers string constants shared across the app: the SharedPreferences file name "SP" and keys
 * for values kept there, such as service state, Wi-Fi and device connection, app version, last
 * URL, search history and one-time tip flags. It also holds dotted action names under the
 * com.obbetia prefix for collection, history, login, registration, nickname and photo events. The
 * fields hold only names, so code that writes an entry and code that reads it must use the same
 * constant.
 */
package com.obbetia.skyclientcenter.util;

public class StringUtils {
	//SharedPreferences名称
	public static final String SHARED_PREFERENCE = "SP";
	//存储上次服务状态
	public static final String SERVICE_OPRATE = "service_oprate";
	//存储WIFI变化信息
	public static final String KEY_WIFI_REMOVE = "key_wifi_remove";
	//app_version_code
	public static final String APP_VERSION_CODE = "app_version_code";
	//WIFI变化，最新WLAN
	public static final String DEVICE_CONNECTED = "DEVICE_CONNECTED";
	public static final String CONNECTED_DEVICE = "connected_device";
	//服务变化状态-已删除
	public static final String DONGLE_WIFI_DISCONNECTED = "dongle_wifi_disconnected";
	//服务变化-已添加
	public static final String DONGLE_WIFI_CONNECTED = "dongle_wifi_connected";
	//已连接的WIFI
	public static final String DONGLE_CONNECTED_WIFI = "dongle_connected_wifi";
	//上次最后一次播放的片源记录
	public static String LAST_RECORD = "com.obbetia.web.last_record";
	//删除收藏广播
	public static String REMOVE_COLLECT_ITEM = "com.obbetia.collect.remove";
	//删除收藏广播
	public static String REMOVE_COLLECT_WEB = "com.obbetia.collect.web.remove";
	//添加收藏广播
	public static String ADD_COLLECT_ITEM = "com.obbetia.collect.add";
	//删除历史记录广播
	public static String REMOVE_HISTORY_ITEM = "com.obbetia.history.remove";
	//视频最后一次播放的地址
	public static final String LAST_URL = "last_url";
	//搜索历史记录
	public static final String SEARCH_HISTORY = "search_history";
	//设备连接成功后SPF dongle 设备名存储key
	public static final String CLOUDTV = "SKY_CLOUDTV";
	//设备提示项
	public static final String DONGLE_LIVE_TIPS = "dongle_live_tips";
	//设备PPT
	public static final String DONGLE_PPT_TIPS = "dongle_ppt_tips";
	//设备直播展示
	public static final String DONGLE_PICTURE_TIPS = "dongle_live_tips";
	//设备音频提示项
	public static final String DONGLE_MUSIC_MOVIE_TIPS = "dongle_music_movie_tips";
	//点击更新外壳版本提示项
	public static final String CLICK_UPDATE_ITEM = "CLICK_UPDATE_ITEM";
	//点击设备提示项
	public static final String CLICK_DONGLE_ITEM = "CLICK_DONGLE_ITEM";
		
		
	/**
	 * Only the string value matters to code that looks an entry up: renaming a constant keeps the
	 * value, while editing a value leaves entries written earlier under the old name unread.
	 */
	public static final String IS_DUTY_READ = "is_duty_read";
	public static final String IS_USED = "is_used";
	public static final String START_FINISH = "start_finish";
	
	//登录成功
	public static final String LOGIN_SUCCESS = "com.obbetia.login_success";
	//注册成功
	public static final String REGISTER_SUCCESS = "com.obbetia.register_success";
	//修改昵称成功
	public static final String MODIFY_NICKNAME = "com.obbetia.modify_nickname";
	//修改头像
	public static final String MODIFY_PHOTO = "com.obbetia.modify_photo";
	
}

package com.obbetia.skyclientcenter.provider;

import android.net.Uri;

public class DataBaseHelper
{

	/**
	 * Must equal the authority the provider is declared with in the manifest. Every CONTENT_URI
	 * below is built from it, so changing it changes all of them.
	 */
	public static final String AUTHORITY = "com.obbetia.skyclientcenter.provider";
	
	/**
	 * SQLite has no boolean column type, so flags are stored as 1 and 0.
	 */
	public static final int TRUE = 1;
	public static int FALSE = 0;
	
	// UserInfo
	public static final class User{
		public static final Uri CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/User");
		
		public static final String TABLE_NAME = "user";
		/**
		 * Columns of an account row, including credentials (EMAIL, PASSWORD) and session data
		 * (SESSION, TOKEN, EXPIRES).
		 */
		public static final String ID = "id";
		public static final String EMAIL = "email";
		public static final String PASSWORD = "password";
		public static final String ACCOUNTID= "accountId";
		public static final String ACCOUNT 	= "account";
		public static final String SIGNATURE= "signature";
		public static final String NICK_NAME = "nickName";
		public static final String ICON		= "icon";
		public static final String PHONE_NO	 = "phoneNo";
		public static final String	DEGREE = "degree";
		public static final String	ADDRESS = "address";
		public static final String	SESSION = "session";
		public static final String	BIRTHDAY = "birthday";
		public static final String	SEX      = "sex"; 
		public static final String	PRESENT  = "present"; 
		public static final String	EXPIRES  = "expires"; 
		public static final String	TOKEN    = "token";
		public static final String	APPTYPE  = "app_type";
		public static final String	IDENTIFYING = "identifying";
		public static final String ICON_PATH = "iconPath";
		
		/**
		 * The same number as DEFAULT_ACCOUNT below, but as a String. Comparing the two needs a
		 * conversion, because "-1".equals(-1) is false.
		 */
		public static final String DEFAULT_ACCOUNT_ID = "-1";
		
		/**
		 * 腾讯登录方式
		 */
		public static final int TENCENT_QQ_TYPE = 1;
		
		/**
		 * UShi登陆方式
		 */
		public static final int USHI_TYPE = 0;
		
		public static final int DEFAULT_ACCOUNT = -1;
				
				
	}
	
	//app信息
	public static final class InfoData{
		/**
		 * The path is InfoData but the table is functionInfo, so a URI segment cannot be used as a
		 * table name.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/InfoData");
		public static final String TABLE_NAME = "functionInfo";
		
		//基本信息
		public static final String FUNCTION_ID = "functionId";
		public static final String FUNCTION_NAME = "functionName";
		public static final String ICON_PATH= "iconPath";
		public static final String ICON      = "icon";
		public static final String CHECKED = "isChecked";
		public static final String PACKAGE_NAME = "packageName";
		public static final String MAIN_CLASS   = "mainClass";
		public static final String START_PARA   = "startPara";
		
		//更新信息
		public static final String VS_NAME     = "vsName";
		public static final String VS_CODE     = "vsCode";
		public static final String VS_NOTE     = "vsNote";
		public static final String LENGTH      = "length";
		public static final String UPDATE_URL	  = "updateUrl";
		public static final String UPDATE_DESCRIPTION = "updateDescription";  
	
	}
	public static final class InfoData_Function
	{
		/**
		 * Only a URI is declared for this path, with no table name or columns of its own.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/InfoData_Function");
		
	}
	
	//首页
	public static final class HomePageInfo{
		
		public static final Uri CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/HomePageInfo");
		
		public static final String TABLE_NAME = "homepageinfo";
		
		public static final String ID = "id";
		public static final String TYPE = "type";
		public static final String SUBJECT = "subject";
		public static final String ICON = "icon";
		public static final String MEDIA_ID = "mediaId"; 
		public static final String ADVER = "adver"; 
		public static final String ICON_PATH = "iconPath";

		
	}
	 
	/**
	 * Its ID, ICON and MEDIA_ID strings match those in HomePageInfo, so a query joining the two
	 * tables would have to qualify them with table names.
	 */
	public static final class HomePageItemData{
		public static final Uri CONTENT_URI = Uri.parse("content://" 
          + AUTHORITY + "/HomePageItemData");
		
		public static final String TABLE_NAME = "homepageitemdata";
		
		public static final String ID = "id";
		public static final String POSITION = "position";
		public static final String ITEMKEY = "itemkey";
		public static final String MEDIA = "media";
		public static final String MEDIA_ID = "mediaId";   
		public static final String ICON = "icon";
	}

	
	public static final class UserFunction{
		/**
		 * The segment starts in lower case, unlike most paths here; URI paths are case-sensitive,
		 * so /UserFunction would not match.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" 
	          + AUTHORITY + "/userFunction");
	
		public static final String TABLE_NAME = "userFunction";
		public static final String ID            = "id";
		public static final String POSITION      = "positon";
		public static final String FUNCTION_ID   = "functionId";
		public static final String VISIBILITY    = "visibility";
		public static final String ACCOUNT       = "account";
		/**
		 * Codes for the VISIBILITY column, the same 1 and 0 as TRUE and FALSE.
		 */
		public static final int VISIBLE = 1;
    public static int GONE = 0;		
	}
	
	
	//电影分类
	public static final class FilmCategory{
		public static final Uri CONTENT_URI = Uri.parse("content://" 
	          + AUTHORITY + "/FilmCategory");
		/**
		 * A second path under the same authority. Requests for icons and for category rows reach
		 * the provider as two different URIs.
		 */
		public static final Uri ICON_URI = Uri.parse("content://" 
		          + AUTHORITY + "/FilmCategoryIcon");
		public static final String TABLE_NAME = "filmCategory";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String ICON = "icon";
		public static final String ICON_PATH = "iconPath";
		
	}
	
	public static final class AttentionInfo{
		public static final Uri CONTENT_URI = Uri.parse("content://" 
		          + AUTHORITY + "/AttentionInfo");
		public static final String TABLE_NAME = "attention";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String ACCOUNTID = "accountId";
		/**
		 * The constant is ATTENTIONID, but the column is circleId, the same column name used in
		 * CircleInfo and MessageData.
		 */
		public static final String ATTENTIONID = "circleId";
		public static final String ICON = "icon";
		public static final String CONTENT = "content";

	}
	
	public static final class CircleInfo{
		public static final Uri CONTENT_URI = Uri.parse("content://"
		          + AUTHORITY + "/CircleInfo");
		public static final String TABLE_NAME = "circleinfo";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String ACCOUNTID = "accountId";
		public static final String CIRCLEID = "circleId";
		public static final String ICON = "icon";
		public static final String CONTENT = "content";
		public static final String OFFICIAL = "official";
		/**
		 * NEWMSG maps to the column msgCount.
		 */
		public static final String NEWMSG = "msgCount";
	}

	public static final class MessageData{
		public static final Uri CONTENT_URI = Uri.parse("content://"
		          + AUTHORITY + "/MessageData");
		public static final String TABLE_NAME = "message";
		public static final String ID = "id";
		public static final String ACCOUNTID = "accountId";
		public static final String CIRCLEID = "circleId";
		public static final String TYPE = "type";
		public static final String MESSAGE = "message";
		public static final String NAME = "name";
		public static final String ICON = "icon";
		public static final String DATE = "date";
		/**
		 * Holds a flag per message row, stored as an integer like TRUE and FALSE.
		 */
		public static final String ISFAILED = "isFailed";
		
	}
	
	public static final class AttentionMsgInfo{
		public static final Uri CONTENT_URI = Uri.parse("content://"
		          + AUTHORITY + "/AttentionMsgInfo");
		public static final String TABLE_NAME = "attentionMsg";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String ICON = "icon";
		public static final String ACCOUNTID = "accountId";
		public static final String CONTENT = "content";
		public static final String DATETIME = "dateTime";
		public static final String URI = "uri";
		
		
		
	}
	
	public static final class DongleWifiConfig{
      /**
       * Keeps only SSID and password columns; there is no id column.
       */
      public static final Uri CONTENT_URI = Uri.parse("content://"
		          + AUTHORITY + "/DongleWifiConfig");
      public static final String TABLE_NAME = "dongleWifiConfig";
      public static final String SSID = "ssid";
      public static final String PASSWORD = "password";
	}
	
	public static final class LiveCollect{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/live_collect");
		public static final String TABLE_NAME = "live_collect";
		/**
		 * _id follows Android's rule that CursorAdapter needs a column named _id. User,
		 * HomePageInfo and similar classes use plain id, so their cursors would need an alias such
		 * as id AS _id before an adapter could use them.
		 */
		public static final String ID = "_id";
		public static final String CHANNEL_NAME = "channel_name";
		public static final String CHANNEL_ID = "channel_id";
		public static final String CHANNEL_ICON = "channel_icon";
		public static final String CHANNEL_PLAY = "channel_play";
		public static final String BEGIN_TIME = "begin_time";
		public static final String PG_NAME = "pg_name";
		public static final String COLLECT_DATE = "collect_date";
		public static final String ACCOUNT_ID = "account_id";
	}
	
	public static final class VideoCollect{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/video_collect");
		public static final String TABLE_NAME = "video_collect";
		public static final String ID = "_id";
		public static final String SOURCE = "source";
		public static final String ACCOUNT_ID = "account_id";
		public static final String WEB_URL = "webUrl";
		public static final String HID = "mhid";
		public static final String TITLE = "title";
	}
	public static final class VideoDown{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/VideoDown");
		public static final String TABLE_NAME = "videoDown";
		public static final String ID = "_id";
		public static final String MEDIA = "media";
		public static final String LENGTH = "length";
		public static final String PROGRESS = "progress";
		public static final String STATUS = "status";
		public static final String URL = "url";
		public static final String ICON = "icon";
		
		/**
		 * Codes for the STATUS column: a finished download holds 2 (DONE) and a failed one holds 3
		 * (FAIL).
		 */
		public static final int START = 0;  // 开始下载
		public static final int PAUSE = 1;  // 暂停下载
		public static final int DONE  = 2;  // 下载完成
		public static final int FAIL  = 3;  // 下载失败
	}
	
	/**
	 * 数据库记录历史
	 */
	public static final class History{
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");
		public static final String ACCOUNT_ID = "account_id";
		/**
		 * Uses _id like the other collect and download tables, with ACCOUNT_ID tying each row to
		 * an account.
		 */
		public static final String ID = "_id";
		public static final String COUNT = "count";
		public static final String TABLE_NAME = "history";
		public static final String CURRENT_TIME = "currentTime";
		public static final String DATE = "date";
		public static final String DURATION = "duration";
		public static final String TITLE = "title";
		public static final String WEB_URL = "webUrl";
		public static final String SOURCE = "source";
	}
	public static final class UserReserve{
		public static final Uri CONTENT_URI = Uri.parse("content://" 
		          + AUTHORITY + "/UserReserve");
	/**
	 * Here the table name and the URI path segment are the same string.
	 */
	public static final String TABLE_NAME = "UserReserve";
	public static final String ID = "_id";
	public static final String ACCOUNTID = "accountId";
	public static final String EPG_ID = "epgId";
	public static final String EPG = "epg"; 
	}
	
	public static final class Welcome{
		/**
		 * The path is lower-case welcome, matching TABLE_NAME.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" 
		          + AUTHORITY + "/welcome");
	public static final String TABLE_NAME = "welcome";
	public static final String ID = "_id";
	public static final String ICON = "icon";
	public static final String VERSION = "version";
	public static final String DOWNLOAD_URL = "download_url"; 
	}
	
}

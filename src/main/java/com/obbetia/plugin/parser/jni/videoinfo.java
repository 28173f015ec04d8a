/*
 * Plain data holder returned by the native getParse call, with URLs per quality level, request
 * cookie and user agent, titles and timing.
 */
package com.obbetia.plugin.parser.jni;

public class videoinfo {
	public static final int LD = 0;
	public static final int HD = 1;
	public static final int SD = 2;
	
	public String UnParseUrl;
	public String NomalUrl;
	public String HighUrl;
	public String SupreUrl;
	public String Cookie;
	public String VideoTitle;
	public String GroupTitle;
	public String UserAgent;
	public String CurrentSegment;
	public String VideoId;
	public long StartTime;
	public long EndTime;
	public int CurrentQuality;
	public String SkyRsId;
	public String Source;
	public long SeekTime;
	public int ErrorId;
	
	public videoinfo(){
		// ErrorId starts at zero; the other fields keep Java defaults.
		ErrorId = 0;
	}
}

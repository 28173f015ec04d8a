/*
 * Holds up to three playback URLs, for low, standard and high definition, plus a video id. Each
 * URL setter also derives that tier's format through checkFormat, so a format matches its URL
 * unless its own setter is called afterwards. hasURL*, isEmpty and toString treat a tier as
 * present only when its URL is non-null.
 */
package com.obbetia.skyclientcenter.video.plugin;

import android.text.TextUtils;

/**
 * @ClassName: VideoURLResult   
 * @Description: 视频链接结果对象
 */
public class VideoURLResult {
	private String videoURLLD       = null;
	private String videoFormatLD    = null;
	
	private String videoURLSD       = null;
	private String videoFormatSD    = null;
	
	private String videoURLHD       = null;
	private String videoFormatHD    = null;
	
	private String videoId 			= null;//视频id
	
	public String getVideoURLLD() {
		return videoURLLD;
	}
	public void setVideoURLLD(String videoURLLD) {
		// The url must be non-null here: checkFormat calls contains on it, which throws
		// NullPointerException for null after the field has already been assigned.
		this.videoURLLD = videoURLLD;
		setVideoFormatLD(checkFormat(videoURLLD));
	}
	public String getVideoFormatLD() {
		return videoFormatLD;
	}
	public void setVideoFormatLD(String videoFormatLD) {
		this.videoFormatLD = videoFormatLD;
	}
	public String getVideoURLSD() {
		return videoURLSD;
	}
	public void setVideoURLSD(String videoURLSD) {
		this.videoURLSD = videoURLSD;
		setVideoFormatSD(checkFormat(videoURLSD));
	}
	public String getVideoFormatSD() {
		return videoFormatSD;
	}
	public void setVideoFormatSD(String videoFormatSD) {
		this.videoFormatSD = videoFormatSD;
	}
	public String getVideoURLHD() {
		return videoURLHD;
	}
	public void setVideoURLHD(String videoURLHD) {
		this.videoURLHD = videoURLHD;
		setVideoFormatHD(checkFormat(videoURLHD));
	}
	public String getVideoFormatHD() {
		return videoFormatHD;
	}
	public void setVideoFormatHD(String videoFormatHD) {
		this.videoFormatHD = videoFormatHD;
	}
	
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public boolean hasURLLD() {
		return (videoURLLD!=null);
	}
	public boolean hasURLSD() {
		return (videoURLSD!=null);
	}
	public boolean hasURLHD() {
		return (videoURLHD!=null);
	}
	
	public boolean isEmpty() {
		// True only when all three URLs are null; an empty string still counts as present.
		return !(hasURLHD() || hasURLSD() || hasURLLD());
	}
	
	/**
	 * 判断视频地址格式
	 * @param url
	 * @return
	 */
	private String checkFormat(String url) {
		if(url.contains("m3u8")) {//视频地址是m3u8扩展
			return "m3u8";
		}else {
			if(url.contains("mp4")) {
				return "mp4";
			}
		}
		return "mp4";
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds the copy with the constructor instead of super.clone and copies all seven fields;
		// the Strings are shared, which is harmless because they are immutable.
		VideoURLResult videoURLResult = new VideoURLResult();
		videoURLResult.videoURLLD = this.videoURLLD;
		videoURLResult.videoFormatLD = this.videoFormatLD;
		videoURLResult.videoURLSD = this.videoURLSD;
		videoURLResult.videoFormatSD = this.videoFormatSD;
		videoURLResult.videoURLHD = this.videoURLHD;
		videoURLResult.videoFormatHD = this.videoFormatHD;
		videoURLResult.videoId = this.videoId;
		return videoURLResult;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VideoURLResult)) {
			return false;
		}
		VideoURLResult videoURLResult = (VideoURLResult) o;
		// Only the three URL fields are compared, by content. Formats and videoId play no
		// part.
		return TextUtils.equals(this.videoURLLD, videoURLResult.videoURLLD) && TextUtils.equals(this.videoURLSD, videoURLResult.videoURLSD) && TextUtils.equals(this.videoURLHD, videoURLResult.videoURLHD);
	}
	@Override
	public String toString() {
		// Tiers appear in LD, SD, HD order, one per line, e.g. "LD(mp4): u1\nHD(m3u8): u3"; trim
		// drops the final newline, and an empty result becomes the fixed message.
		String result = "";
		
		if(hasURLLD()) {
			result += "LD("+videoFormatLD+"): " + videoURLLD + "\n";
		}
		if(hasURLSD()) {
			result += "SD("+videoFormatSD+"): " + videoURLSD + "\n";
		}
		if(hasURLHD()) {
			result += "HD("+videoFormatHD+"): " + videoURLHD + "\n";
		}
		
		result = result.trim();
		
		if((result==null) || (result.trim().length()==0)) {
			result = "No URL is existed!";
		}
		
		return result;
	}
}

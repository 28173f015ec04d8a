package com.obbetia.skypai.moviehistory;

/**
 * One watch-history record, local (HistoryData table) or online (history service): page url,
 * title, date "yyyy-MM-dd", source, user id, online history id and the play position.
 */
public class HistoryData {
	private String url;
	private String title;
	private String date;
	private String source;
	private String uId;
	private long id;
	private boolean isLocal = true;
	private int currentTime;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public int getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}
}

/*
 * Holds one watch-history entry as a mutable bean: every field is read and written only through
 * its own getter and setter pair, with no checks, conversion or derived values.
 */
package com.obbetia.webSDK.webservice.user.History;

/**
 * 一条在线观看记录：createTime 为毫秒时间，point 为观看到的秒数
 */
public class HistoryDomain {
	private long historyId;
	private String userId;
	private String title;
	private String url;
	private long createTime;
	/**
	 * The watched seconds are kept as text, so callers must parse them; like the other String
	 * fields it stays null until set.
	 */
	private String point;

	public long getHistoryId() {
		return historyId;
	}

	public void setHistoryId(long historyId) {
		this.historyId = historyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}

package com.obbetia.webSDK.webservice.user.Collection;

/**
 * 一条在线收藏
 */
public class CollectionDomain {
	private String collectionId;
	private String title;
	private String url;

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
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
}

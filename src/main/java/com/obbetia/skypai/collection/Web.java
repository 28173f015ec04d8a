package com.obbetia.skypai.collection;

/**
 * One collected web video: its title (name), source site, page url and the online collection id
 * (hid, empty until the collection service has stored it).
 */
public class Web {
	private String name;
	private String source;
	private String url;
	private String hid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}
}

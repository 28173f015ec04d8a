package com.obbetia.webSDK.webservice.resource;

/**
 * A catalogue media as the screens show it: the media model plus its thumbnail, its source (code
 * and name) and its page url.
 */
public class Media extends com.obbetia.webSDK.webservice.mediaFactory.model.Media {
	public String thumb;
	public String source;
	public String source_name;
	public String url;
}

package com.obbetia.webSDK.webservice.mediaFactory.model;

/**
 * One image of a media, found by its type, style and size (Media.getImage).
 */
public class ImageUrl {
	public static enum img_type {
		poster, still
	}

	public static enum img_style {
		horizontal, vertical
	}

	public static enum img_size {
		small, middle, big
	}

	public String type;
	public String style;
	public String size;
	public String url;
}

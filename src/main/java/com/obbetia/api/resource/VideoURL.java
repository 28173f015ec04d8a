/*
 * Carries eight public String fields and no methods.
 */
package com.obbetia.api.resource;

public class VideoURL {
	public String id;
	public String url;
	public String playurl;
	public String start_playTime;
	public String end_playTime;
	public String source;
	public String source_name;
	public String url_type;
}

/*
 * Describes one video to push, local or from the web, and produces its fetch address and its
 * DIDL-Lite metadata.
 */
package com.obbetia.dlna;

/** A video to push: a MediaStore row of this phone, or a web URL. */
public class VideoData {

	/**
	 * Fixed at construction. It decides whether getURI serves through this phone or returns url
	 * unchanged.
	 */
	private final boolean local;

	public long id;
	/** File path (local) or the video's URL (web). */
	public String url;
	public String tittle;
	/** Milliseconds. */
	public long duration;
	/** Bytes. */
	public long size;
	public String resolution;
	public int position;

	public VideoData(boolean local) {
		this.local = local;
	}

	/** Where the TV fetches it: this phone's media server for a local video, else its own URL. */
	public String getURI(String addr) {
		if (!local)
			return url;
		return "http://" + addr + ":9999/video/" + id;
	}

	public String getMediaData(String uri) {
		return Didl.item(String.valueOf(id), tittle, null, "object.item.videoItem", Didl.mimeOf(url, "video"), uri,
				duration, size);
	}
}

/*
 * Describes one local song and produces both the address a renderer fetches it from and the
 * DIDL-Lite metadata sent with that address.
 */
package com.obbetia.dlna;

/** A song of this phone's MediaStore to push. */
public class AudioData {

	public long id;
	/** File path. */
	public String url;
	public String tittle;
	/** Milliseconds. */
	public long duration;
	/** Bytes. */
	public long size;
	public String singer;
	public int position;

	public AudioData() {
	}

	/** Where the TV fetches it from this phone's media server. */
	public String getURI(String addr) {
		return "http://" + addr + ":9999/audio/" + id;
	}

	/**
	 * The MIME type comes from the file path's extension. A duration of 185000 ms appears as
	 * 0:03:05.000.
	 */
	public String getMediaData(String uri) {
		return Didl.item(String.valueOf(id), tittle, singer, "object.item.audioItem.musicTrack",
				Didl.mimeOf(url, "audio"), uri, duration, size);
	}
}

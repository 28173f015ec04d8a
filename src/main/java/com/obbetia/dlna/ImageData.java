/*
 * Describes one picture to push and produces its fetch address and its DIDL-Lite metadata.
 */
package com.obbetia.dlna;

/**
 * A picture to push: a MediaStore row of this phone, or by id -1001..-1004 the rotated copies
 * image_1..4.jpg and by id -998 the shared copy share.jpg in external storage.
 */
public class ImageData {

	public long id;
	/** File path. */
	public String data;
	public String tittle;
	/** Bytes. */
	public long size;
	public int position;

	public ImageData() {
	}

	/** Where the TV fetches it from this phone's media server. */
	public String getURI(String addr) {
		return "http://" + addr + ":9999/image/" + id;
	}

	public String getMediaData(String uri) {
		// Negative ids name the fixed .jpg copies, so their type is JPEG without looking at data.
		// No artist or duration is sent.
		String mime = id < 0 ? "image/jpeg" : Didl.mimeOf(data, "image");
		return Didl.item(String.valueOf(id), tittle, null, "object.item.imageItem.photo", mime, uri, 0, size);
	}
}

/*
 * Builds the DIDL-Lite XML that describes one media item to a renderer, and maps file extensions
 * to MIME types. The table is filled once in the static block and only read after that. The media
 * data classes call mimeOf for the res element's type, then item for the whole document.
 */
package com.obbetia.dlna;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** DIDL-Lite metadata of one media item, and MIME types by file extension. */
final class Didl {

	private static final Map<String, String> MIME = new HashMap<String, String>();
	static {
		// Pairs of extension and MIME type. The loop below steps by two, so the array must keep an
		// even length.
		String[] table = {
				"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3g2", "video/3gpp2", "mkv", "video/x-matroska",
				"avi", "video/x-msvideo", "wmv", "video/x-ms-wmv", "flv", "video/x-flv", "mov", "video/quicktime",
				"ts", "video/mp2t", "mpg", "video/mpeg", "mpeg", "video/mpeg", "webm", "video/webm",
				"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav", "ogg", "audio/ogg",
				"flac", "audio/flac", "wma", "audio/x-ms-wma", "amr", "audio/amr", "mid", "audio/midi",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
				"webp", "image/webp" };
		for (int i = 0; i < table.length; i += 2)
			MIME.put(table[i], table[i + 1]);
	}

	private Didl() {
	}

	/** The MIME type of a file or URL of that kind ("video", "audio", "image") from its extension. */
	static String mimeOf(String path, String kind) {
		if (path != null) {
			String p = path;
			// The query string is cut off first, so "a.mp4?x=1" still yields the extension mp4.
			int cut = p.indexOf('?');
			if (cut >= 0)
				p = p.substring(0, cut);
			int dot = p.lastIndexOf('.');
			// The dot must lie after the last slash, so a dotted directory such as "/d.v/file"
			// gives no extension. Lowercasing makes the lookup case-insensitive.
			if (dot >= 0 && dot > p.lastIndexOf('/')) {
				String mime = MIME.get(p.substring(dot + 1).toLowerCase(Locale.US));
				if (mime != null && mime.startsWith(kind + "/"))
					return mime;
			}
		}
		return kind + "/*";
	}

	/**
	 * One item with a single dc:title (escaped; empty for null), its upnp:class and a res element
	 * whose protocolInfo carries the MIME type.
	 */
	static String item(String id, String title, String artist, String upnpClass, String mime, String uri,
			long durationMs, long size) {
		StringBuilder sb = new StringBuilder();
		sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
				.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
				.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">")
				.append("<item id=\"").append(escape(id)).append("\" parentID=\"0\" restricted=\"1\">")
				.append("<dc:title>").append(escape(title)).append("</dc:title>");
		if (artist != null)
			sb.append("<upnp:artist>").append(escape(artist)).append("</upnp:artist>");
		sb.append("<upnp:class>").append(upnpClass).append("</upnp:class>")
				.append("<res protocolInfo=\"http-get:*:").append(mime).append(":*\"");
		if (size > 0)
			sb.append(" size=\"").append(size).append("\"");
		// A zero or negative value leaves the attribute out. 3723456 ms gives s = 3723 and the
		// text 1:02:03.456.
		if (durationMs > 0) {
			long s = durationMs / 1000;
			sb.append(String.format(Locale.US, " duration=\"%d:%02d:%02d.%03d\"", s / 3600, (s % 3600) / 60, s % 60,
					durationMs % 1000));
		}
		sb.append(">").append(escape(uri)).append("</res></item></DIDL-Lite>");
		return sb.toString();
	}

	static String escape(String s) {
		if (s == null)
			return "";
		// Ampersands are replaced first, so the entities added by the later replacements are not
		// escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}

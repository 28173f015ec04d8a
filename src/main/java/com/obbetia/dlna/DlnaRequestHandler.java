/*
 * Serves local media files over HTTP to renderers. serve checks the method, maps the path to a
 * file through find, then answers with the whole file or one byte range. find reads the path and
 * MIME type from MediaStore, or builds a fixed file name in external storage for the negative
 * image ids.
 */
package com.obbetia.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Answers GET and HEAD for /video/<id>, /audio/<id> and /image/<id> (the paths VideoData, AudioData
 * and ImageData build) with the MediaStore file of that id, or for images the rotated copies
 * (ids -1001..-1004) and the shared copy (-998) in external storage. Honours a single byte Range.
 * Nothing else is served.
 */
public class DlnaRequestHandler {

	private static final Pattern PATH = Pattern.compile("/(video|audio|image)/(-?\\d+)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final Context context;

	public DlnaRequestHandler(Context context) {
		this.context = context;
	}

	public Response serve(IHTTPSession session) {
		Method method = session.getMethod();
		if (method != Method.GET && method != Method.HEAD)
			return NanoHTTPD.newFixedLengthResponse(Status.METHOD_NOT_ALLOWED, NanoHTTPD.MIME_PLAINTEXT, "Method Not Allowed");
		Matcher m = PATH.matcher(session.getUri());
		// A path that does not match in full, such as "/video/12/x", never reaches find and ends
		// as 404.
		String[] found = m.matches() ? find(m.group(1), Long.parseLong(m.group(2))) : null;
		// found[0] is null when MediaStore has the row but no path.
		File file = found == null || found[0] == null ? null : new File(found[0]);
		if (file == null || !file.isFile() || !file.canRead())
			return NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");

		long length = file.length();
		long start = 0, end = length - 1;
		Status status = Status.OK;
		// NanoHTTPD stores header names in lower case, hence the lowercase key.
		String range = session.getHeaders().get("range");
		Matcher r = range == null ? null : RANGE.matcher(range.trim());
		// Only a single range matches the pattern. A list such as "bytes=0-1,5-6", or the empty
		// "bytes=-", is ignored and the whole file is sent with 200.
		if (r != null && r.matches() && (r.group(1).length() > 0 || r.group(2).length() > 0)) {
			// Suffix form: with a length of 1000, "bytes=-200" gives start 800 and end 999. A
			// suffix larger than the file starts at 0.
			if (r.group(1).length() == 0) {
				start = Math.max(0, length - Long.parseLong(r.group(2)));
			} else {
				start = Long.parseLong(r.group(1));
				// An end past the file is clamped: "bytes=100-5000" on 1000 bytes gives 100..999.
				if (r.group(2).length() > 0)
					end = Math.min(end, Long.parseLong(r.group(2)));
			}
			// "bytes=1000-" on 1000 bytes, or any range on an empty file, ends here with 416 and
			// the total size.
			if (start >= length || end < start) {
				Response res = NanoHTTPD.newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
				res.addHeader("Content-Range", "bytes */" + length);
				return res;
			}
			status = Status.PARTIAL_CONTENT;
		}
		long count = end - start + 1;
		InputStream body;
		try {
			// HEAD gets an empty stream but the same length headers, so a client learns the size
			// without the data.
			if (method == Method.HEAD) {
				body = new ByteArrayInputStream(new byte[0]);
			} else {
				body = new FileInputStream(file);
				body.skip(start);
			}
		} catch (IOException e) {
			return NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
		}
		// Passing count as the fixed length sends count bytes from the skipped position, not the
		// rest of the file.
		Response res = NanoHTTPD.newFixedLengthResponse(status, found[1], body, count);
		res.addHeader("Content-Length", String.valueOf(count));
		res.addHeader("Accept-Ranges", "bytes");
		if (status == Status.PARTIAL_CONTENT)
			res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
		return res;
	}

	/** Path and MIME type of the media of that kind and id, or null when there is none. */
	private String[] find(String kind, long id) {
		if (id < 0) {
			if (!kind.equals("image"))
				return null;
			// For example, -1002 maps to image_2.jpg and -998 to share.jpg. Other negative ids,
			// such as -1005, find nothing.
			String name = id == -998 ? "share.jpg" : id <= -1001 && id >= -1004 ? "image_" + (-1000 - id) + ".jpg" : null;
			if (name == null)
				return null;
			return new String[] { new File(Environment.getExternalStorageDirectory(), name).getPath(), "image/jpeg" };
		}
		Uri table = kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: kind.equals("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor c = context.getContentResolver().query(table,
				new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE },
				MediaStore.MediaColumns._ID + "=?", new String[] { String.valueOf(id) }, null);
		if (c == null)
			return null;
		try {
			if (!c.moveToFirst())
				return null;
			String path = c.getString(0);
			String mime = c.getString(1);
			// The MIME type from MediaStore is used when present; only when it is null does the
			// extension decide.
			return new String[] { path, mime != null ? mime : Didl.mimeOf(path, kind) };
		} finally {
			c.close();
		}
	}
}

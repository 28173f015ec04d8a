package com.obbetia.skyclientcenter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 网络图片的文件缓存，保存在 UtilClass.getTempDir() 下，文件名为图片地址的 MD5。
 */
public class ImageFileCache {

	private static final String TAG = "ImageFileCache";

	public ImageFileCache() {
	}

	private File getFile(String url) {
		File dir = UtilClass.getTempDir();
		if (dir == null || url == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(dir, name.append(".cache").toString());
		} catch (Exception e) {
			return null;
		}
	}

	/** 缓存中没有或无法解码时返回 null。 */
	public Bitmap getImage(String url) {
		File file = getFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		File file = getFile(url);
		if (bitmap == null || file == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "saveBitmap " + url, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

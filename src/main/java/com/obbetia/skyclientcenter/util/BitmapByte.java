package com.obbetia.skyclientcenter.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片与字节数组的转换。
 */
public class BitmapByte {

	/** PNG 压缩后的字节；图片为 null（下载失败）时返回 null。 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}

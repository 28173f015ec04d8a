package com.obbetia.skyclientcenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 可点击图片：平时显示原图，按下时显示灰色的图。
 */
public class BitmapGray {

	public static Drawable getPhotoDrawable(Context context, Bitmap bitmap) {
		BitmapDrawable gray = new BitmapDrawable(context.getResources(), bitmap);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		gray.setColorFilter(new ColorMatrixColorFilter(matrix));
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, gray);
		drawable.addState(new int[] {}, new BitmapDrawable(context.getResources(), bitmap));
		return drawable;
	}

	/** 资源不是位图时原样返回。 */
	public static Drawable getPhotoDrawable(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return getPhotoDrawable(context, ((BitmapDrawable) drawable).getBitmap());
		}
		return drawable;
	}
}

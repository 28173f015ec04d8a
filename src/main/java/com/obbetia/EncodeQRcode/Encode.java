/*
 * Turns a string into a QR code image. The setters store the version, bitmap size and two colors
 * in fields that StringToBitmap reads, so they must be set before it is called. The com.swetake
 * Qrcode library turns the UTF-8 bytes into a boolean module matrix, which is drawn as filled
 * squares on an RGB_565 bitmap that is first painted with the background color.
 */
package com.obbetia.EncodeQRcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.swetake.util.Qrcode;

public class Encode {
	public int bmwidth;
	public int bmheight;
	/**
	 * Background color: Canvas.drawColor fills the whole bitmap with it before any module is
	 * drawn.
	 */
	private int drawcolor;
	/**
	 * Fill color of each dark module square.
	 */
	private int paintcolor;
	private int QRversion;
	private Bitmap bitmap;
	private byte[] stringbyte;
	private boolean[][] bEncoding;

	public static void main(String[] Args) {

	}

	public void setQrcodeVersion(int version) {
		QRversion = version;
	}

	public void setBitmapWidth(int width) {
		this.bmwidth = width;
	}

	public void setBitmapHeight(int height) {
		this.bmheight = height;
	}

	public void setDrawColor(int color) {
		this.drawcolor = color;
	}
	public void setPaintColor(int color) {
		this.paintcolor = color;
	}

	/**
	 * Encodes the UTF-8 bytes at the set version with level M error correction and byte mode. Each
	 * dark module becomes a 3x3 pixel square, offset 22 pixels from the top and left edges. Null when
	 * the text does not fit the version.
	 */
	public Bitmap StringToBitmap(String string) {
		Qrcode qrcode = new Qrcode();
		qrcode.setQrcodeErrorCorrect('M');
		qrcode.setQrcodeEncodeMode('B');
		qrcode.setQrcodeVersion(QRversion);

		try {
			stringbyte = string.getBytes("UTF-8");
			bEncoding = qrcode.calQrcode(stringbyte);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", e.getMessage());
			return null;
		}
		// Created only after encoding succeeds. Bitmap.createBitmap throws
		// IllegalArgumentException when width or height is not positive, so both size setters must
		// be called.
		bitmap = Bitmap.createBitmap(bmwidth, bmheight, Bitmap.Config.RGB_565);
	    Canvas mCanvas = new Canvas(bitmap);  
	    mCanvas.drawColor(drawcolor);  
	      
	    Paint mPaint = new Paint();  
	    mPaint.setStyle(Paint.Style.FILL);
	    mPaint.setColor(paintcolor);  
	    mPaint.setStrokeWidth(1);  
		 int intPadding=20;
		 
		 // The matrix is walked as a square of side bEncoding.length. With 3-pixel modules and the
		 // 22-pixel offset, a 21-module matrix ends at 22 + 21 * 3 = 85 pixels, so a smaller
		 // bitmap clips the code.
		 for(int i=0;i<bEncoding.length;i++){
			 for(int j=0;j<bEncoding.length;j++){
				 if(bEncoding[j][i]){
					 // The matrix is read as [column][row], with j mapped to x. For j = 1, i = 0
					 // the square is Rect(25, 22, 28, 25), 3 pixels on each side.
					 mCanvas.drawRect(new Rect(j * 3 + intPadding + 2, i * 3 + intPadding + 2,  
		                        j * 3 + intPadding + 2 + 3, i * 3 + intPadding + 2 + 3), mPaint);
				         Log.i("",  "i = " + i + ", j = " + j);
				 }
			 }
		 }
		 int canvasWidth = mCanvas.getWidth();
		 int canvasHeight = mCanvas.getHeight();
		 Log.i("XXXX", " a= " + canvasWidth + " ,j=  "  + canvasHeight);
		return bitmap;
	}
	
}

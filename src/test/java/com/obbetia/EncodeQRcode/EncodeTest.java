/*
 * Checks Encode under Robolectric with native graphics. One test draws text in black on white at
 * 200x200, checks the margin pixel, and decodes the drawn modules back to the same text with
 * ZXing's Decoder. The other shows that version 1 still encodes a short ASCII string but gives
 * null for the longer mixed-script text.
 */
package com.obbetia.EncodeQRcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncodeTest {

	/** Reads the 3x3 squares at (22+3x, 22+3y) back into a module matrix and decodes it. */
	private static String readBack(Bitmap bitmap) throws Exception {
		// Row 0 ends with the top-right finder pattern: its last dark module gives the size.
		int n = 0;
		// Samples the middle of each module of row 0 whose square fits in the width. For a
		// 21-module code, the last dark one is x = 20, so n = 21.
		for (int x = 0; 22 + 3 * x + 2 < bitmap.getWidth(); x++) {
			if (bitmap.getPixel(22 + 3 * x + 1, 23) == Color.BLACK) {
				n = x + 1;
			}
		}
		BitMatrix matrix = new BitMatrix(n);
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				int colour = bitmap.getPixel(22 + 3 * x, 22 + 3 * y);
				// All nine pixels of a module must equal its top-left one, so a drawing off the
				// 3-pixel grid fails here rather than decoding wrongly.
				for (int i = 0; i < 9; i++) {
					assertEquals(colour, bitmap.getPixel(22 + 3 * x + i % 3, 22 + 3 * y + i / 3));
				}
				if (colour == Color.BLACK) {
					matrix.set(x, y);
				}
			}
		}
		// The UTF-8 hint lets the non-ASCII part of the text come back intact.
		return new Decoder().decode(matrix,
				Collections.singletonMap(DecodeHintType.CHARACTER_SET, (Object) "UTF-8")).getText();
	}

	@Test
	public void stringToBitmapDrawsTheTextAsQrModules() throws Exception {
		String text = "推送到电视 http://video.example/play?id=42";
		Encode encode = new Encode();
		encode.setBitmapWidth(200);
		encode.setBitmapHeight(200);
		encode.setDrawColor(Color.WHITE);
		encode.setPaintColor(Color.BLACK);
		Bitmap bitmap = encode.StringToBitmap(text);

		assertEquals(200, bitmap.getWidth());
		// The pixel just up and left of the first module must be background, so modules start
		// exactly at 22.
		assertEquals(Color.WHITE, bitmap.getPixel(21, 21));
		assertEquals(text, readBack(bitmap));
	}

	@Test
	public void textTooLongForTheVersionGivesNoBitmap() {
		Encode encode = new Encode();
		encode.setBitmapWidth(200);
		encode.setBitmapHeight(200);
		encode.setQrcodeVersion(1);
		// Version 1 is fixed, so capacity decides: a null return, not an exception, signals text
		// that does not fit.
		assertNotNull(encode.StringToBitmap("skypai"));
		assertNull(encode.StringToBitmap("推送到电视 http://video.example/play?id=42"));
	}
}

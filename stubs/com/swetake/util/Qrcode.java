/*
 * Stand-in for the Qrcode encoder library (not served): it hands the work on to zxing core.
 * calQrcode returns the module matrix as [x][y] (column, row), true = dark, without quiet zone.
 */
package com.swetake.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class Qrcode {
	private char errorCorrect = 'M';
	private char encodeMode = 'B';
	private int version = 0;

	public Qrcode() {
	}

	/** 'L', 'M', 'Q' or 'H'. */
	public void setQrcodeErrorCorrect(char ec) {
		errorCorrect = ec;
	}

	/** 'N' numeric, 'A' alphanumeric, other 8-bit bytes; zxing picks the mode that fits the data. */
	public void setQrcodeEncodeMode(char mode) {
		encodeMode = mode;
	}

	/** 0 picks the smallest version that fits; 1..40 fixed; other values are ignored. */
	public void setQrcodeVersion(int ver) {
		if (ver >= 0 && ver <= 40) {
			version = ver;
		}
	}

	public boolean[][] calQrcode(byte[] data) {
		if (data == null || data.length == 0) {
			return new boolean[][] { { false } };
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		if (version > 0) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		ByteMatrix m;
		try {
			// ISO-8859-1 keeps every byte as it is in byte mode, without an ECI header.
			m = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1),
					ErrorCorrectionLevel.valueOf(String.valueOf(errorCorrect)), hints).getMatrix();
		} catch (WriterException e) {
			throw new IllegalArgumentException("overflow: " + e.getMessage(), e);
		}
		boolean[][] result = new boolean[m.getWidth()][m.getHeight()];
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				result[x][y] = m.get(x, y) == 1;
			}
		}
		return result;
	}
}

/*
 * Renders text as a 128x128 black-and-white QR code bitmap, encoded as UTF-8 by the ZXing QR
 * writer.
 */
package zhan.android.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;

import java.util.Hashtable;

public final class QrCodeUtils {

	/**
	 * A WriterException from the ZXing encoder is passed on to the caller.
	 */
	public static Bitmap createQrBitmap(String text) throws com.google.zxing.WriterException {
		Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
		hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
		com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 128, 128, hashtable);

		int width = 128;
		int height = 128;
		int area = width * height;
		int[] pixels = new int[area];

		// Row-major copy: module (x, y) goes to index y * width + x, black when set and white
		// otherwise.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

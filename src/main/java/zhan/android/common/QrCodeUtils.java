package zhan.android.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.a.b_2;

import java.util.Hashtable;

public final class QrCodeUtils {

	public static Bitmap createQrBitmap(String text) throws com.google.a.c {
		Hashtable<b_2, String> hashtable = new Hashtable<b_2, String>();
		hashtable.put(b_2.CHARACTER_SET, "utf-8");
		com.google.a.a.b matrix = new com.google.a.b.a_2().a(text, com.google.a.a_2.QR_CODE, hashtable);

		int width = 128;
		int height = 128;
		int area = width * height;
		int[] pixels = new int[area];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.a(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

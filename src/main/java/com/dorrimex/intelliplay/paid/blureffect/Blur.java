package com.dorrimex.intelliplay.paid.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur in plain Java: a horizontal pass, then a vertical pass, each averaging the
 * 2 * radius + 1 pixels around a pixel (edges repeat the border pixel).
 */
public class Blur {

	/**
	 * Returns a blurred ARGB_8888 copy of sentBitmap; sentBitmap itself is left as it is. A radius
	 * below 1 returns an unblurred copy. context is not used.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// rows: pixels -> temp; columns: temp -> pixels
		for (int y = 0; y < h; y++) {
			blurLine(pixels, temp, y * w, 1, w, radius);
		}
		for (int x = 0; x < w; x++) {
			blurLine(temp, pixels, x, w, h, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs count pixels of src starting at start, step apart, into the same places of dst,
	 * keeping running sums of each channel over the window.
	 */
	private static void blurLine(int[] src, int[] dst, int start, int step, int count, int radius) {
		int div = 2 * radius + 1;
		int sa = 0, sr = 0, sg = 0, sb = 0;
		for (int i = -radius; i <= radius; i++) {
			int p = src[start + clamp(i, count) * step];
			sa += p >>> 24;
			sr += (p >> 16) & 0xff;
			sg += (p >> 8) & 0xff;
			sb += p & 0xff;
		}
		for (int i = 0; i < count; i++) {
			dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8)
					| (sb / div);
			int out = src[start + clamp(i - radius, count) * step];
			int in = src[start + clamp(i + radius + 1, count) * step];
			sa += (in >>> 24) - (out >>> 24);
			sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			sb += (in & 0xff) - (out & 0xff);
		}
	}

	private static int clamp(int i, int count) {
		return i < 0 ? 0 : (i >= count ? count - 1 : i);
	}
}

/*
 * blur reads every pixel into one int array and runs blurLines over it twice with different
 * strides, so a single routine serves both passes. The result is then written back into either the
 * source bitmap or a mutable ARGB_8888 copy.
 */
package com.pelvitec.app.util;

import android.graphics.Bitmap;

/**
 * Box blur: each pixel becomes the mean of its neighbours within the radius, first along rows,
 * then along columns.
 */
public class BitmapBlur {

	public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
		// With reuse, the source itself is changed and returned, so it must be mutable; otherwise
		// a mutable copy is changed instead.
		Bitmap bitmap = canReuseInBitmap ? source : source.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the bitmap unblurred, which is still a copy when reuse is off.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Rows: length w, h lines, step 1, lineStep w; the column pass swaps these to length h, w
		// lines, step w, lineStep 1.
		blurLines(pix, w, h, radius, 1, w);
		blurLines(pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// lines 条长 len 的像素线；step 是线内相邻像素的间隔，lineStep 是相邻两条线起点的间隔
	private static void blurLines(int[] pix, int len, int lines, int radius, int step, int lineStep) {
		// Each line is copied first so every average reads the values from before this pass, not
		// pixels already written.
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				line[i] = pix[base + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// At the edges the window is clipped and n shrinks: with radius 2, pixel 0
				// averages pixels 0 to 2, so n is 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = line[k];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				pix[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}

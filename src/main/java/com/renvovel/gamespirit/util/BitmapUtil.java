/*
 * Decodes an image file at reduced size. A bounds-only decode first reads the dimensions, then the
 * file is decoded with a power-of-two sample size.
 */
package com.renvovel.gamespirit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/** 长边不超过该像素 */
	private static final int MAX_SIDE = 800;

	/**
	 * 按比例缩小读取图片，避免大图占用过多内存
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles until the longer side fits: 3000 px tries 1 (3000), 2 (1500) and stops at 4
		// (750).
		while (longer / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}

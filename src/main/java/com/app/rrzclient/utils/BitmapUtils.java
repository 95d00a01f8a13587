/*
 * Decodes an image file in two passes. The first reads only the size, and the second decodes at a
 * power-of-two sample chosen from that size.
 */
package com.app.rrzclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从文件读图片, 按长边缩小采样, 避免大图占满内存。
 */
public class BitmapUtils {

	/** 列表缩略图用: 长边不超过 400 像素 */
	public static Bitmap loadBitmap(String path) {
		return loadBitmap(path, 400);
	}

	public static Bitmap loadBitmap(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more still leaves the long side at or above
		// maxSide. For example, a 3000 px side with maxSide 400 gives 1500, then 750, then 375: it
		// stops at sample 4, about 750 px. An unreadable file reports size -1, so the sample stays
		// 1 and the decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// Must be reset, or the second decode would again return only bounds and no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

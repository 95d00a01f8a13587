/*
 * Prepares images: upload bytes come from a downsampled decode encoded as JPEG, and bitmaps are
 * saved as JPEG files in a folder on external storage.
 */
package com.app.rrzclient.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与保存。
 */
public class ImageUtil {

	/** 上传前压缩: 长边不超过 1280 像素, JPEG 质量 80 (读不出图片时返回 null) */
	public static byte[] compressToBytes(File file) {
		// BitmapUtils stops halving before the long side drops below the limit, so a large image
		// ends between 1280 and 2559 px. For example, a 4000 px side is sampled by 2 to 2000 px;
		// images under 1280 px stay full size.
		Bitmap bitmap = BitmapUtils.loadBitmap(file.getAbsolutePath(), 1280);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// JPEG drops any transparency in the image.
		return out.toByteArray();
	}

	/** 把图片存成 JPEG 文件, 返回文件路径 (失败返回 null) */
	public static String saveBitmap(String fileName, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "rrzclient/images");
		// Creates the folder and any missing parents. If that fails, the problem shows up as an
		// IOException when the file is opened.
		dir.mkdirs();
		// The same fileName overwrites the earlier file.
		File file = new File(dir, fileName + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}

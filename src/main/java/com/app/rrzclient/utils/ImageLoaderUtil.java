/*
 * Holds the shared Universal Image Loader and its default display options, and initialises it once
 * with three loading threads. It also makes unique JPEG object names and JPEG bytes for uploads.
 */
package com.app.rrzclient.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.rrzclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 图片加载 (Universal Image Loader) 和上传 OSS 时用到的小工具。
 */
public class ImageLoaderUtil {

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Loading and empty URIs show the placeholder, and failures show the failed image. Results are
	 * cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap
	 * memory but dropping transparency.
	 */
	public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.views_image_placeholder)
			.showImageForEmptyUri(R.drawable.views_image_placeholder)
			.showImageOnFail(R.drawable.views_image_failed)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/** 在 Application 启动时调用一次 */
	public static void init(Context context) {
		// Built from the application context, so the loader does not hold the calling activity.
		imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPoolSize(3)
				.defaultDisplayImageOptions(displayOptions)
				.build());
	}

	/** 新的 OSS 对象名: 日期目录 + 随机名, 每次调用都不同 */
	public static String newObjectKey(Context context) {
		// Produces android/, a date folder in the device's time zone, then 32 hex characters from
		// a random UUID with its dashes removed, and .jpg.
		return "android/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
				+ UUID.randomUUID().toString().replace("-", "") + ".jpg";
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 is higher than the 80 that ImageUtil.compressToBytes uses.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}

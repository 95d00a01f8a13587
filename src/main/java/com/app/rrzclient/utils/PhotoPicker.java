/*
 * Offers a two-item sheet that opens either the camera or a content picker for images, then turns
 * the activity's result back into a Bitmap. show() only starts the request; the host activity must
 * pass its onActivityResult arguments to getResultBitmap, which recognises the two request codes
 * held here. Album images are read twice from the same Uri, first for their bounds and then for
 * the pixels, so a sample size can be chosen before decoding. Whenever one of these requests, or
 * the sheet itself, ends without a picture, noPicture clears the upload flag when the host is
 * MeInfoActivity.
 */
package com.app.rrzclient.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.rrzclient.activity.MeInfoActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 选图片: show() 弹出"拍照 / 从相册选择", 由 Activity 用 startActivityForResult 打开相机或相册;
 * 在 Activity 的 onActivityResult 里调用 getResultBitmap 取得图片 (不是自己的请求或取消时为 null)。
 * 选图没有结果 (取消菜单、相机或相册) 时, 个人信息页的上传标记复位, 回来时照常刷新资料。
 */
public class PhotoPicker {

	/**
	 * These request codes let getResultBitmap tell its own results apart from other requests the
	 * activity starts.
	 */
	private static final int REQUEST_CAMERA = 0x3A01;
	private static final int REQUEST_ALBUM = 0x3A02;

	private Activity activity;
	/** 图片长边的上限: mode 1 为头像 (小图), 其他为证件等照片 */
	private int maxSide;

	public PhotoPicker(Activity activity, int mode) {
		this.activity = activity;
		this.maxSide = mode == 1 ? 480 : 1280;
	}

	public void show() {
		new ActionSheetDialog(activity).builder().setItems(new String[] { "拍照", "从相册选择" },
				new ActionSheetDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						// Index 0 is the first item, the camera; any other index opens the album.
						if (which == 0) {
							activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							activity.startActivityForResult(intent, REQUEST_ALBUM);
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						noPicture();
					}
				}).show();
	}

	private void noPicture() {
		if (activity instanceof MeInfoActivity) {
			((MeInfoActivity) activity).setIsUploadImg(false);
		}
	}

	public Bitmap getResultBitmap(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = result(requestCode, resultCode, data);
		// Results with other request codes come back null without touching the flag, so the
		// activity can route every result through here.
		if (bitmap == null && (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM)) {
			noPicture();
		}
		return bitmap;
	}

	private Bitmap result(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		if (requestCode == REQUEST_CAMERA) {
			// 相机不指定输出文件时在 "data" 里返回缩略图
			return data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		}
		// An album result without a Uri falls through to null, like a cancelled pick.
		if (requestCode == REQUEST_ALBUM && data.getData() != null) {
			return decodeUri(data.getData());
		}
		return null;
	}

	private Bitmap decodeUri(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// The sample doubles while the halved long side would still be at least maxSide. For
			// example, a 4000-px side with maxSide 1280 gives 4000/2 = 2000 ≥ 1280, so sample
			// becomes 2; then 4000/4 = 1000 < 1280 stops the loop, and the image decodes at about
			// 2000 px.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// An unreadable Uri is printed and reported as null, which getResultBitmap treats as
			// no picture.
			e.printStackTrace();
			return null;
		}
	}
}

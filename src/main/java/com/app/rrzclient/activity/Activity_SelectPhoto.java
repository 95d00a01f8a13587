/*
 * Keeps a list of at most 9 pictures, which starts from the "tempBitmap" extra or empty. The list
 * is shown in a grid with a "已选择n/9张" counter. Adding opens the system content picker with
 * multiple selection allowed. Each returned URI is copied into the cache folder by copyToCache,
 * and the file path is appended as an ImageItem until the cap is reached. The grid adapter reads
 * tempBitmap directly, so showCount must run after every change to refresh both the counter and
 * the grid. Only 完成 sets a result carrying the list.
 */
package com.app.rrzclient.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ImageItem;
import com.app.rrzclient.utils.BitmapUtils;
import com.app.rrzclient.utils.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 选择图片: adds pictures from the device's picker to the "tempBitmap" list it was given (9 at
 * most) and returns the whole list as "tempBitmap" on 完成. Each picked picture is copied to a
 * cache file, whose path the ImageItem keeps.
 */
public class Activity_SelectPhoto extends BaseActivity {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_titlebar_right, R.id.tv_select_add };
	private static final int PICK_IMAGE = 1;
	private static final int MAX_COUNT = 9;
	private ArrayList<ImageItem> tempBitmap;
	private TextView tv_select_count;
	private BaseAdapter adapter;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectphoto);
		tempBitmap = (ArrayList<ImageItem>) getIntent().getSerializableExtra("tempBitmap");
		// The extra is absent when the caller has no pictures yet, so the screen starts with an
		// empty list.
		if (tempBitmap == null) {
			tempBitmap = new ArrayList<ImageItem>();
		}
		tv_select_count = (TextView) findView(R.id.tv_select_count);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return tempBitmap.size();
			}

			@Override
			public Object getItem(int position) {
				return tempBitmap.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast is sound because this adapter only ever creates ImageViews, so any
				// recycled view is one of them.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(Activity_SelectPhoto.this);
					// Each cell fills the column width and is a fixed 100dp tall, converted to
					// pixels.
					imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							DisplayUtil.dp2px(Activity_SelectPhoto.this, 100)));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// The bitmap is loaded again from the cached file path every time a cell is bound.
				imageView.setImageBitmap(BitmapUtils.loadBitmap(tempBitmap.get(position).getImagePath()));
				return imageView;
			}
		};
		((GridView) findView(R.id.gv_select)).setAdapter(adapter);
		showCount();
	}

	private void showCount() {
		// For example, with 3 pictures the counter reads "已选择3/9张".
		tv_select_count.setText("已选择" + tempBitmap.size() + "/" + MAX_COUNT + "张");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_titlebar_right:// 完成
			Intent data = new Intent();
			// The whole list is returned, the pictures passed in as well as the ones added here.
			data.putExtra("tempBitmap", tempBitmap);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.tv_select_add:
			// This only stops the picker from opening when the list is full; a multiple pick can
			// still bring back too many, and onActivityResult trims those.
			if (tempBitmap.size() >= MAX_COUNT) {
				BaseToast.showText(this, "最多选择" + MAX_COUNT + "张图片").show();
				break;
			}
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// With multiple selection allowed, pickers may answer with ClipData rather than a
			// single data URI.
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			try {
				startActivityForResult(intent, PICK_IMAGE);
			} catch (ActivityNotFoundException e) {
				BaseToast.showText(this, "没有可用的相册").show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code changes nothing.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		ClipData clip = data.getClipData();
		// Several picked items arrive as ClipData, while a single pick may arrive only as
		// getData(), so ClipData is read first.
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		for (Uri uri : uris) {
			// For example, with 7 held and 4 picked, two are added, then the toast is shown and
			// the other two are dropped.
			if (tempBitmap.size() >= MAX_COUNT) {
				BaseToast.showText(this, "最多选择" + MAX_COUNT + "张图片").show();
				break;
			}
			String path = copyToCache(uri);
			// A URI that cannot be copied is skipped without a message and does not count toward
			// the cap.
			if (path != null) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				tempBitmap.add(item);
			}
		}
		showCount();
	}

	/**
	 * Copies the picked content to a file in the cache folder and gives its path, or null when it
	 * cannot be read.
	 */
	private String copyToCache(Uri uri) {
		// The list size in the name keeps copies made within the same millisecond apart, because
		// each successful copy grows the list.
		File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + tempBitmap.size() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			// ContentResolver.openInputStream can return null when the provider gives no stream.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// The content is copied in 8 KB blocks until read returns -1.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether or not the copy succeeded; an error while closing is
			// only printed.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

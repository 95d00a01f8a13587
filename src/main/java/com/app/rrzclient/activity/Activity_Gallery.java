/*
 * Previews one local image at a time from the list passed in, with an "n/total" title, and lets
 * the user delete the current one. showPicture clamps the index before every draw, so deleting the
 * last picture in the list moves the view to the new last one.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.ImageItem;
import com.app.rrzclient.utils.BitmapUtils;

import java.util.ArrayList;

/**
 * Shows picture "ID" of the "tempBitmap" list; 删除 removes it. Leaving returns the list as
 * "tempBitmap", and deleting the last picture leaves at once.
 */
public class Activity_Gallery extends BaseActivity {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_titlebar_right };
	private ArrayList<ImageItem> tempBitmap;
	private int index;
	private ImageView iv_gallery;
	private TextView tv_titlebar_title;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_gallery);
		iv_gallery = (ImageView) findView(R.id.iv_gallery);
		tv_titlebar_title = (TextView) findView(R.id.tv_titlebar_title);
		tempBitmap = (ArrayList<ImageItem>) getIntent().getSerializableExtra("tempBitmap");
		// A missing extra becomes an empty list, so the result always carries a list.
		if (tempBitmap == null) {
			tempBitmap = new ArrayList<ImageItem>();
		}
		index = getIntent().getIntExtra("ID", 0);
		showPicture();
	}

	private void showPicture() {
		if (tempBitmap.isEmpty()) {
			return;
		}
		// Example: three pictures with index 2 deleted leave size 2, so index clamps to 1 and the
		// title reads "2/2".
		index = Math.max(0, Math.min(index, tempBitmap.size() - 1));
		tv_titlebar_title.setText((index + 1) + "/" + tempBitmap.size());
		iv_gallery.setImageBitmap(BitmapUtils.loadBitmap(tempBitmap.get(index).getImagePath()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_titlebar_right:// 删除
			if (!tempBitmap.isEmpty()) {
				tempBitmap.remove(index);
			}
			// Deleting the only remaining picture goes through onBackPressed, so the empty list is
			// still returned.
			if (tempBitmap.isEmpty()) {
				onBackPressed();
			} else {
				showPicture();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("tempBitmap", tempBitmap);
		// RESULT_OK is set whether or not anything was deleted.
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}
}

/*
 * Shows web pictures from a list of URLs one at a time with an "n/total" counter, loading each
 * through the shared ImageLoaderUtil loader and display options.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * Shows picture "pos" of the "picurls" the detail page sent, with previous/next to the others.
 */
public class Activity_H5ShowBigPic extends BaseActivity {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_bigpic_prev, R.id.tv_bigpic_next };
	private ArrayList<String> picurls;
	private int pos;
	private ImageView iv_bigpic;
	private TextView tv_bigpic_index;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_h5showbigpic);
		iv_bigpic = (ImageView) findView(R.id.iv_bigpic);
		tv_bigpic_index = (TextView) findView(R.id.tv_bigpic_index);
		picurls = getIntent().getStringArrayListExtra("picurls");
		// A missing extra becomes an empty list, and showPicture then draws nothing.
		if (picurls == null) {
			picurls = new ArrayList<String>();
		}
		pos = getIntent().getIntExtra("pos", 0);
		showPicture();
	}

	private void showPicture() {
		if (picurls.isEmpty()) {
			return;
		}
		// Clamping turns prev on the first picture and next on the last into no-ops: with 4 URLs
		// and pos 3, next sets 4, which clamps back to 3 and shows "4/4".
		pos = Math.max(0, Math.min(pos, picurls.size() - 1));
		tv_bigpic_index.setText((pos + 1) + "/" + picurls.size());
		ImageLoaderUtil.imageLoader.displayImage(picurls.get(pos), iv_bigpic, ImageLoaderUtil.displayOptions);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_bigpic_prev:
			pos--;
			showPicture();
			break;
		case R.id.tv_bigpic_next:
			pos++;
			showPicture();
			break;
		default:
			break;
		}
	}
}

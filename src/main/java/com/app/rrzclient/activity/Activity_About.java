/*
 * Shows the app name and the version text from AccountRedirect.getVersion; the title bar's left
 * button closes the screen.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.utils.AccountRedirect;

/**
 * 关于：应用名称和版本。
 */
public class Activity_About extends BaseActivity {

	public int[] ids = { R.id.tv_titlebar_left };

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		((TextView) findView(R.id.tv_about_name)).setText(getString(R.string.app_name));
		((TextView) findView(R.id.tv_about_version)).setText("版本 " + AccountRedirect.getVersion());
	}

	@Override
	public void onClick(View v) {
		// Only the left title-bar view is handled; clicks on any other view are ignored.
		if (v.getId() == R.id.tv_titlebar_left) {
			finish();
		}
	}
}

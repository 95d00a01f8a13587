/*
 * A read-only screen with no network use: each field is filled once in onCreate from the extras,
 * and a missing extra leaves that field blank.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;

/**
 * 意向详情: shows a purchase intent from the extras (contact, telephone, content).
 */
public class Activity_Intent extends BaseActivity {
	public int[] ids = { R.id.tv_titlebar_left };

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_intent);
		((TextView) findView(R.id.tv_intent_contact)).setText(getIntent().getStringExtra("contact"));
		((TextView) findView(R.id.tv_intent_telephone)).setText(getIntent().getStringExtra("telephone"));
		((TextView) findView(R.id.tv_intent_content)).setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The title bar's left button is the only control, and it goes back.
		if (v.getId() == R.id.tv_titlebar_left) {
			onBackPressed();
		}
	}
}

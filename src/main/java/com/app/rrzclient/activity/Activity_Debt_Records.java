/*
 * Displays an entrust record passed entirely through the commissionRatio, bondAmount and reason
 * extras; nothing is requested from the server, and the title-bar left button goes back.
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
 * 委托记录: shows the entrust record in the extras (commissionRatio, bondAmount, reason).
 */
public class Activity_Debt_Records extends BaseActivity {
	public int[] ids = { R.id.tv_titlebar_left };

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		// A missing extra leaves its view blank, since setText receives null.
		setContentView(R.layout.activity_debt_records);
		((TextView) findView(R.id.tv_records_ratio)).setText(getIntent().getStringExtra("commissionRatio"));
		((TextView) findView(R.id.tv_records_bond)).setText(getIntent().getStringExtra("bondAmount"));
		((TextView) findView(R.id.tv_records_reason)).setText(getIntent().getStringExtra("reason"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_titlebar_left) {
			onBackPressed();
		}
	}
}

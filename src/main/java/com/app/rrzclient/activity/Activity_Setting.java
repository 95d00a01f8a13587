/*
 * Settings screen where the checkbox mirrors the model's speaker setting for voice messages and
 * writes back every change. Logout clears the user and restarts at the login screen in a fresh
 * task.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.chat.AppContext;
import com.app.rrzclient.utils.UserManager;

/**
 * 设置：语音消息是否用扬声器播放，退出登录。
 */
public class Activity_Setting extends BaseActivity {

	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_setting_logout };

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		CheckBox cb_setting_speaker = (CheckBox) findView(R.id.cb_setting_speaker);
		// The saved state is applied before the listener is attached, so setting it here does not
		// write back.
		cb_setting_speaker.setChecked(AppContext.getInstance().getModel().getSettingMsgSpeaker());
		cb_setting_speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppContext.getInstance().getModel().setSettingMsgSpeaker(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_setting_logout:
				// The user is cleared first, so the login screen starts with no user data left.
				UserManager.getInstance().clear();
				// 关掉主界面等所有页面；下次打开主界面时以游客登录
				Intent intent = new Intent(this, Activity_Login.class);
				// CLEAR_TASK only works together with NEW_TASK; the pair empties the existing task
				// before login opens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
		}
	}
}

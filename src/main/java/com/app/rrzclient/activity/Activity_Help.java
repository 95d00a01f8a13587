/*
 * Sends the user's question to the platform. The trimmed text is posted as "content", and the
 * reply's message is shown as a toast whether or not the send succeeded.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助：说明文字，以及向平台咨询问题。
 */
public class Activity_Help extends BaseActivity implements RequestManager.RequestListener {

	/**
	 * The back and send buttons, the ids onClick handles.
	 */
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_help_send };

	private EditText et_help_question;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_help);
		et_help_question = (EditText) findView(R.id.et_help_question);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_help_send:
				String question = et_help_question.getText().toString().trim();
				// Whitespace-only input trims to empty and is rejected before any request is made.
				if (TextUtils.isEmpty(question)) {
					BaseToast.showText(this, "请输入您的问题").show();
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("content", question);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.consultPlatformUrl, json, this, 0);
				break;
		}
	}

	@Override
	public void onRequest() {
		// The dialog appears once the request starts; onSuccess and onError dismiss it.
		LoadingDialog.show(this, "");
	}

	@Override
	public void onSuccess(Object value, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			// Only a 200 reply clears the box, so a failed send keeps the question for another
			// try.
			et_help_question.setText("");
		}
		BaseToast.showText(this, rInfo.getMsg()).show();
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

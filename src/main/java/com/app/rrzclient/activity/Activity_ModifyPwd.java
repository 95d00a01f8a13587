/*
 * Changes the login password. onClick checks the three fields in order and stops at the first
 * problem, then sends the old and new passwords encrypted through PasswordUtils to
 * updatePasswordUrl. A 200 reply closes the screen.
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
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码：原密码、新密码、确认新密码。
 */
public class Activity_ModifyPwd extends BaseActivity implements RequestManager.RequestListener {

	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_modifypwd_save };

	/**
	 * The old, new and repeated new password fields.
	 */
	private EditText et_modifypwd_old, et_modifypwd_new, et_modifypwd_renew;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_pwd);
		et_modifypwd_old = (EditText) findView(R.id.et_modifypwd_old);
		et_modifypwd_new = (EditText) findView(R.id.et_modifypwd_new);
		et_modifypwd_renew = (EditText) findView(R.id.et_modifypwd_renew);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_modifypwd_save:
				String oldPwd = et_modifypwd_old.getText().toString().trim();
				String newPwd = et_modifypwd_new.getText().toString().trim();
				String rePwd = et_modifypwd_renew.getText().toString().trim();
				// The order decides which message is shown: old empty, new empty, new rejected by
				// Validator.isPassword, repeat empty, repeat different. Only the new password's
				// format is checked; the old one goes to the server as typed.
				if (TextUtils.isEmpty(oldPwd)) {
					BaseToast.showText(this, "请输入原密码").show();
					return;
				} else if (TextUtils.isEmpty(newPwd)) {
					BaseToast.showText(this, R.string.msg_null_new_pwd).show();
					return;
				} else if (!Validator.isPassword(newPwd)) {
					BaseToast.showText(this, R.string.msg_error_password).show();
					return;
				} else if (TextUtils.isEmpty(rePwd)) {
					BaseToast.showText(this, R.string.msg_null_repass).show();
					return;
				} else if (!newPwd.equals(rePwd)) {
					BaseToast.showText(this, R.string.msg_error_different).show();
					return;
				}
				JSONObject json = new JSONObject();
				try {
					// Both passwords go through the same encrypt call that the login screen uses
					// for its password.
					json.put("old_password", PasswordUtils.encrypt(oldPwd));
					json.put("new_password", PasswordUtils.encrypt(newPwd));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.updatePasswordUrl, json, this, 0);
				break;
		}
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "");
	}

	@Override
	public void onSuccess(Object value, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// The message is shown either way, and only a 200 closes the screen, which keeps the
		// fields for a retry.
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus())) {
			finish();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

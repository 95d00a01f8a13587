/*
 * Asks for a new pay password twice and checks both entries on the device. It then posts only the
 * MD5 hex digest to the password-set URL. On a "200" reply it copies the returned pay_status into
 * the current user, saves the user and closes the screen; Activity_Pay reads that status on resume
 * to decide whether to show its set-password link.
 */
package com.app.rrzclient.pay.activity;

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
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码(输入两次)。成功后保存服务器返回的 pay_status，
 * 之后付款时弹框要求输入支付密码。
 */
public class Activity_Paypwd extends BaseActivity implements RequestManager.RequestListener {

	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_paypwd_save };

	private EditText et_paypwd_pwd, et_paypwd_repwd;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_paypwd);
		et_paypwd_pwd = (EditText) findView(R.id.et_paypwd_pwd);
		et_paypwd_repwd = (EditText) findView(R.id.et_paypwd_repwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_paypwd_save:
				// Both entries are trimmed, so leading and trailing spaces never become part of
				// the password.
				String pwd = et_paypwd_pwd.getText().toString().trim();
				String rePwd = et_paypwd_repwd.getText().toString().trim();
				// Checks run in order: first field empty, second field empty, then mismatch. The
				// first failing check shows a toast and stops before any request is sent.
				if (TextUtils.isEmpty(pwd)) {
					BaseToast.showText(this, R.string.msg_null_pay_passwrod).show();
					return;
				} else if (TextUtils.isEmpty(rePwd)) {
					BaseToast.showText(this, R.string.msg_null_repass).show();
					return;
				} else if (!pwd.equals(rePwd)) {
					BaseToast.showText(this, R.string.msg_error_different).show();
					return;
				}
				JSONObject json = new JSONObject();
				try {
					// The plain password never goes into the request; only the digest from
					// PasswordUtils.encrypt does.
					json.put("pay_password", PasswordUtils.encrypt(pwd));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.zhuipayPasswordSetUrl, json, this, 0);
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
		// The server's message is shown whether the status is success or not.
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus())) {
			try {
				UserBean user = UserManager.getCurrentUser();
				// If pay_status is missing from the reply, the exception skips saving the user,
				// but the screen still closes below.
				user.setPay_status(((JSONObject) value).getString("pay_status"));
				UserManager.saveUser(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Closing only on "200" keeps the form open so the user can retry after a server-side
			// rejection.
			finish();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

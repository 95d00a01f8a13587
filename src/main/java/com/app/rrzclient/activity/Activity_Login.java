/*
 * Handles sign-in, entry to the three sign-up screens, and the first half of password recovery on
 * one screen. Two panels share the layout: showForget swaps them and the title, and onBackPressed
 * closes the recovery panel before it lets the user leave. A successful sign-in stores the user
 * and IM account, sets the push alias and opens MainActivity. The recovery panel only requests an
 * SMS code here, then passes the phone and code on to Activity_Reset.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.jpush.JPushHelper;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.AppConstants;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordUtils;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录。忘记密码时在本页第二个面板里填手机号和短信验证码，再到 Activity_Reset 设置新密码。
 * actionId 0 为登录，1 为发送验证码。
 */
public class Activity_Login extends BaseActivity implements RequestManager.RequestListener {

	/**
	 * Every clickable control on both panels; onClick switches on these ids.
	 */
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_login_submit, R.id.tv_login_forget,
			R.id.tv_login_register, R.id.tv_login_register_company, R.id.tv_login_register_lawyer,
			R.id.tv_forget_code, R.id.tv_forget_next };

	private TextView tv_titlebar_title;
	private EditText et_login_phone, et_login_pwd, et_forget_phone, et_forget_code;
	private View ll_login_form, ll_login_forget;
	/**
	 * The phone a code was last requested for, kept so the success toast names the number the code
	 * went to even if the field changes meanwhile.
	 */
	private String forgetPhone;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		tv_titlebar_title = (TextView) findView(R.id.tv_titlebar_title);
		et_login_phone = (EditText) findView(R.id.et_login_phone);
		et_login_pwd = (EditText) findView(R.id.et_login_pwd);
		et_forget_phone = (EditText) findView(R.id.et_forget_phone);
		et_forget_code = (EditText) findView(R.id.et_forget_code);
		ll_login_form = findView(R.id.ll_login_form);
		ll_login_forget = findView(R.id.ll_login_forget);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				onBackPressed();
				break;
			case R.id.tv_login_submit:
				String phone = et_login_phone.getText().toString().trim();
				String pwd = et_login_pwd.getText().toString().trim();
				// Checks run phone first, then password, so only the first missing field is
				// reported.
				if (TextUtils.isEmpty(phone)) {
					BaseToast.showText(this, R.string.msg_null_phone).show();
					return;
				}
				if (TextUtils.isEmpty(pwd)) {
					BaseToast.showText(this, R.string.msg_null_password).show();
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("username", phone);
					// Only the encrypted password is sent; the username is the trimmed phone.
					json.put("password", PasswordUtils.encrypt(pwd));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.userLoginUrl, json, this, 0);
				break;
			case R.id.tv_login_register:
				Intent personal = new Intent(this, Activity_Register.class);
				// Both sign-up buttons open Activity_Register and differ only in the category
				// extra, "2" or "3".
				personal.putExtra("category", "2");
				startActivity(personal);
				break;
			case R.id.tv_login_register_company:
				Intent company = new Intent(this, Activity_Register.class);
				company.putExtra("category", "3");
				startActivity(company);
				break;
			case R.id.tv_login_register_lawyer:
				startActivity(Activity_Register_Lawyer.class);
				break;
			case R.id.tv_login_forget:
				showForget(true);
				break;
			case R.id.tv_forget_code:
				forgetPhone = et_forget_phone.getText().toString().trim();
				if (TextUtils.isEmpty(forgetPhone)) {
					BaseToast.showText(this, R.string.msg_null_phone).show();
					return;
				}
				JSONObject object = new JSONObject();
				try {
					object.put("terminal", forgetPhone);
					object.put("category", AppConstants.CATEGORY_RESET);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// actionId 1 makes onSuccess show the sent-code toast instead of treating the
				// reply as a login.
				postJson(ApiUrls.verifyCodeUrl, object, this, 1);
				break;
			case R.id.tv_forget_next:
				// The phone is read from the field again here rather than from forgetPhone, and
				// the code is not checked against the server on this screen.
				String resetPhone = et_forget_phone.getText().toString().trim();
				String code = et_forget_code.getText().toString().trim();
				if (TextUtils.isEmpty(resetPhone)) {
					BaseToast.showText(this, R.string.msg_null_phone).show();
					return;
				}
				if (TextUtils.isEmpty(code)) {
					BaseToast.showText(this, R.string.msg_null_code).show();
					return;
				}
				Intent reset = new Intent(this, Activity_Reset.class);
				reset.putExtra("phone", resetPhone);
				reset.putExtra("code", code);
				startActivity(reset);
				break;
		}
	}

	/**
	 * 在登录面板和忘记密码面板之间切换
	 */
	private void showForget(boolean forget) {
		ll_login_form.setVisibility(forget ? View.GONE : View.VISIBLE);
		ll_login_forget.setVisibility(forget ? View.VISIBLE : View.GONE);
		tv_titlebar_title.setText(forget ? "忘记密码" : "登录");
	}

	@Override
	public void onBackPressed() {
		// Back first returns from the recovery panel to the login form; only a second back leaves
		// the screen.
		if (ll_login_forget.getVisibility() == View.VISIBLE) {
			showForget(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "");
	}

	@Override
	public void onSuccess(Object value, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// A non-200 reply to either action only shows the server's message.
		if (!"200".equals(rInfo.getStatus())) {
			BaseToast.showText(this, rInfo.getMsg()).show();
			return;
		}
		if (actionId == 0) {
			UserBean user = CommonUtils.parseObject(value, UserBean.class);
			UserManager.saveUser(user);
			UserManager.saveImAccount(user.getIm_usr(), user.getIm_pwd());
			// The push alias is set to the user's id.
			JPushHelper.getInstance(this).setAlias(user.getId());
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP drops any activities above an existing MainActivity in the task, and
			// finish() removes the login screen as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			BaseToast.showText(this, "验证码已经发送到" + forgetPhone).show();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

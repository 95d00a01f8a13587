package com.app.rrzclient.pay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.a.b.r;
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
 * 设置支付密码(输入两次；已有支付密码时先输入原支付密码)。成功后保存服务器返回的 pay_status，
 * 之后付款时弹框要求输入支付密码。
 */
public class Activity_Paypwd extends BaseActivity implements RequestManager.RequestListener {

	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_paypwd_save };

	private EditText et_paypwd_old, et_paypwd_pwd, et_paypwd_repwd;
	/** 已有支付密码时是修改，要输入原支付密码 */
	private boolean change;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_paypwd);
		String payStatus = UserManager.getCurrentUser().getPay_status();
		change = !TextUtils.isEmpty(payStatus) && !"1".equals(payStatus);
		if (change) {
			((TextView) findView(R.id.tv_titlebar_title)).setText("修改支付密码");
			findView(R.id.ll_paypwd_old).setVisibility(View.VISIBLE);
		}
		et_paypwd_old = (EditText) findView(R.id.et_paypwd_old);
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
				String oldPwd = et_paypwd_old.getText().toString().trim();
				String pwd = et_paypwd_pwd.getText().toString().trim();
				String rePwd = et_paypwd_repwd.getText().toString().trim();
				if (change && TextUtils.isEmpty(oldPwd)) {
					BaseToast.showText(this, "请输入原支付密码").show();
					return;
				} else if (TextUtils.isEmpty(pwd)) {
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
					if (change) {
						json.put("old_pay_password", PasswordUtils.encrypt(oldPwd));
					}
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
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus())) {
			try {
				UserBean user = UserManager.getCurrentUser();
				user.setPay_status(((JSONObject) value).getString("pay_status"));
				UserManager.saveUser(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

/*
 * The pay account screen: it shows the balance and, when no pay password exists yet, a link to set
 * one. Each onResume reads the saved user to decide whether the link is shown, then posts an empty
 * JSON body to the account URL with this activity as listener. onRequest shows the shared loading
 * dialog, and onSuccess or onError closes it before showing the balance or a toast.
 */
package com.app.rrzclient.pay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追付宝：账户余额，还没有支付密码时设置支付密码。
 */
public class Activity_Pay extends BaseActivity implements RequestManager.RequestListener {

	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_pay_password };

	private TextView tv_pay_balance, tv_pay_password;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay);
		tv_pay_balance = (TextView) findView(R.id.tv_pay_balance);
		tv_pay_password = (TextView) findView(R.id.tv_pay_password);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pay_status 为 "1" 或空表示还没有支付密码，只有这时显示"设置支付密码"
		String payStatus = UserManager.getCurrentUser().getPay_status();
		tv_pay_password.setVisibility(TextUtils.isEmpty(payStatus) || "1".equals(payStatus) ? View.VISIBLE : View.GONE);
		// This runs on every resume, so coming back from the password screen refreshes both the
		// link and the balance.
		postJson(ApiUrls.zhuipayAccountUrl, new JSONObject(), this, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_pay_password:
				startActivity(Activity_Paypwd.class);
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
		// Status is compared as a string. Any status other than "200" shows the server's message
		// and leaves the balance text as it was.
		if ("200".equals(rInfo.getStatus())) {
			try {
				// The value is cast to JSONObject. A missing balance key is only logged, and the
				// old text stays.
				tv_pay_balance.setText(((JSONObject) value).getString("balance"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		// Network failures never reach onSuccess; they are turned into a toast through
		// ErrorMessages.
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

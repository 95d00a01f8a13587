/*
 * Shows the terms of one clue record from the intent extras. On confirm, it posts that record_id
 * to the accept URL behind a loading dialog. The server message is toasted whatever the status,
 * and only status "200" closes the screen, so a rejected accept can be tried again.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
 * 生成合同: shows the terms of the clue record in the extras (record_id, contract_ratio,
 * clue_bond_amount, contract_special) and accepts them. Closes on "200".
 */
public class Activity_Debt_DealContract extends BaseActivity implements RequestManager.RequestListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_contract_confirm };
	private String record_id;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_debt_dealcontract);
		// Only record_id is kept; the other extras are shown once, and the accept request carries
		// record_id alone.
		record_id = getIntent().getStringExtra("record_id");
		((TextView) findView(R.id.tv_contract_ratio)).setText(getIntent().getStringExtra("contract_ratio"));
		((TextView) findView(R.id.tv_contract_bond)).setText(getIntent().getStringExtra("clue_bond_amount"));
		((TextView) findView(R.id.tv_contract_special)).setText(getIntent().getStringExtra("contract_special"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_contract_confirm:
			LoadingDialog.show(this, getString(R.string.msg_info_commit));
			JSONObject json = new JSONObject();
			try {
				json.put("record_id", record_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postJson(ApiUrls.rewardDebtRecordAcceptUrl, json, this, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		// The dialog is dismissed first on every reply, so it does not outlive the request.
		LoadingDialog.dismiss();
		BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		if ("200".equals(rInfo.getStatus())) {
			finish();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		// A network error leaves the screen open for another attempt.
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
	}
}

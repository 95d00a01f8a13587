/*
 * Collects a contact, a phone and the purchase-intent text, validates them in onClick, and posts
 * them together with the debt id to orderTransferDebtUrl. The loading dialog opens in onClick just
 * before posting rather than in onRequest, and both reply callbacks close it and show a long
 * toast.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要意向: a purchase intent for the transfer debt in the "debt_id" extra. Contact and phone start
 * from the "realName" and "phone" extras. Closes on "200".
 */
public class Activity_MyIntent extends BaseActivity implements RequestManager.RequestListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_intent_submit };
	private EditText et_intent_contact, et_intent_phone, et_intent_content;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_myintent);
		et_intent_contact = (EditText) findView(R.id.et_intent_contact);
		et_intent_phone = (EditText) findView(R.id.et_intent_phone);
		et_intent_content = (EditText) findView(R.id.et_intent_content);
		// Prefilled from the extras; a missing extra leaves the box empty, and the user can edit
		// either value.
		et_intent_contact.setText(getIntent().getStringExtra("realName"));
		et_intent_phone.setText(getIntent().getStringExtra("phone"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_intent_submit:
			String contact = et_intent_contact.getText().toString().trim();
			String phone = et_intent_phone.getText().toString().trim();
			String content = et_intent_content.getText().toString().trim();
			// The chain stops at the first failing field: contact blank or rejected by
			// isValidName, phone blank, phone rejected by isValidPhone, content blank or rejected
			// by isValidText.
			if (CommonUtils.isBlank(contact) || !Validator.isValidName(contact)) {
				BaseToast.showText(this, "请正确输入联系人").show();
			} else if (CommonUtils.isBlank(phone)) {
				BaseToast.showText(this, R.string.msg_null_phone).show();
			} else if (!Validator.isValidPhone(phone)) {
				BaseToast.showText(this, R.string.msg_error_phone).show();
			} else if (CommonUtils.isBlank(content) || !Validator.isValidText(content)) {
				BaseToast.showText(this, "请正确输入购买意向").show();
			} else {
				LoadingDialog.show(this, getString(R.string.msg_info_commit));
				JSONObject json = new JSONObject();
				try {
					// debt_id is read from the launching Intent at submit time and is not
					// validated here.
					json.put("debt_id", getIntent().getStringExtra("debt_id"));
					json.put("transfer_contact", contact);
					json.put("transfer_telephone", phone);
					json.put("transfer_content", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.orderTransferDebtUrl, json, this, 0);
			}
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
		LoadingDialog.dismiss();
		// The reply's message is shown on both success and failure.
		BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		// Only a 200 closes the form; otherwise the typed values stay for a retry.
		if ("200".equals(rInfo.getStatus())) {
			finish();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
	}
}

/*
 * Collects a clue for the debt named by the "debt_id" extra and posts it. onCreate binds the six
 * input fields, and onClick sends the title-bar back, submit and rules-link taps to their
 * handlers. submit trims every field and checks them in order; only when all pass does it show the
 * loading dialog and post the JSON with the debt id. onSuccess and onError both close that dialog
 * and toast a message, and only status "200" closes the screen.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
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
 * 提供线索 for the reward debt in the "debt_id" extra. The fields are those a clue record
 * (DebtRecordBean) shows, with a link to the reward rules. Closes on "200".
 */
public class Activity_Provide_reward_clue extends BaseActivity implements RequestManager.RequestListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_clue_submit, R.id.tv_clue_agree };
	private EditText et_clue_type, et_property_value, et_clue_simple_content, et_clue_comission_ratio,
			et_clue_bond_amount, et_clue_special_agreement;
	private String debt_id;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_provide_reward_clue);
		// The id is read once here; if the extra is absent it stays null, and JSONObject.put with
		// a null value leaves "debt_id" out of the request.
		debt_id = getIntent().getStringExtra("debt_id");
		et_clue_type = (EditText) findView(R.id.et_clue_type);
		et_property_value = (EditText) findView(R.id.et_property_value);
		et_clue_simple_content = (EditText) findView(R.id.et_clue_simple_content);
		et_clue_comission_ratio = (EditText) findView(R.id.et_clue_comission_ratio);
		et_clue_bond_amount = (EditText) findView(R.id.et_clue_bond_amount);
		et_clue_special_agreement = (EditText) findView(R.id.et_clue_special_agreement);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_clue_submit:
			submit();
			break;
		case R.id.tv_clue_agree:
			// indexType picks the agreement page to show; this screen passes 2, where the reward
			// publish form passes 4.
			startActivity(new Intent(this, Activity_Agreement.class).putExtra("indexType", 2));
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Trimming means input made only of spaces counts as blank, and the trimmed text is what
		// gets sent.
		String clue_type = et_clue_type.getText().toString().trim();
		String property_value = et_property_value.getText().toString().trim();
		String clue_simple_content = et_clue_simple_content.getText().toString().trim();
		String ratio = et_clue_comission_ratio.getText().toString().trim();
		String bond = et_clue_bond_amount.getText().toString().trim();
		String special = et_clue_special_agreement.getText().toString().trim();
		// Checks run in field order and stop at the first failure.
		if (CommonUtils.isBlank(clue_type) || !Validator.isValidText(clue_type)) {
			BaseToast.showText(this, "请正确输入财产类别").show();
		} else if (!Validator.isValidBondAmount(property_value)) {
			BaseToast.showText(this, "请正确输入财产价值").show();
		} else if (CommonUtils.isBlank(clue_simple_content) || !Validator.isValidText(clue_simple_content)) {
			BaseToast.showText(this, "请正确输入概要信息").show();
		} else if (CommonUtils.isBlank(ratio)) {
			BaseToast.showText(this, getString(R.string.msg_null_commision_ratio)).show();
		} else if ("0".equals(ratio) || !Validator.isValidRatio(ratio)) {
			BaseToast.showText(this, getString(R.string.msg_error_percent)).show();
		} else if (CommonUtils.isBlank(bond)) {
			BaseToast.showText(this, getString(R.string.msg_null_tuoguan_commision)).show();
		} else if (!Validator.isValidBondAmount(bond)) {
			BaseToast.showText(this, getString(R.string.msg_error_tuoguan_regex)).show();
		} else if (!CommonUtils.isBlank(special) && !Validator.isValidText(special)) {
			BaseToast.showText(this, "特别约定格式不正确").show();
		} else {
			// The dialog opens before the post, and both onSuccess and onError dismiss it, so
			// every answer closes it.
			LoadingDialog.show(this, getString(R.string.msg_info_commit));
			JSONObject json = new JSONObject();
			try {
				json.put("debt_id", debt_id);
				json.put("clue_type", clue_type);
				json.put("property_value", property_value);
				json.put("clue_simple_content", clue_simple_content);
				json.put("clue_comission_ratio", ratio);
				json.put("clue_bond_amount", bond);
				json.put("clue_special_agreement", special);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Action id 0 is never read back, since this screen sends only one kind of request.
			postJson(ApiUrls.provideRewardClueUrl, json, this, 0);
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// The server's message is shown whatever the status, so on a failure the filled form stays
		// open for correction.
		BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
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

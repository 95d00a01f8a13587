/*
 * Reuses Activity_Reward_Publish's publish form, supplying its own layout and URL and adding the
 * transfer price as the terms.
 */
package com.app.rrzclient.activity;

import android.widget.EditText;

import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布债权转让: the form of Activity_Reward_Publish with the asking price as its terms.
 */
public class Activity_Debt_Publish extends Activity_Reward_Publish {

	@Override
	protected int layoutId() {
		return R.layout.activity_debt_publish;
	}

	@Override
	protected String publishUrl() {
		return ApiUrls.customDebtTransferPublishUrl;
	}

	@Override
	protected boolean putTerms(JSONObject json) throws JSONException {
		String transferPrice = ((EditText) findView(R.id.et_publish_transfer_price)).getText().toString().trim();
		if (CommonUtils.isBlank(transferPrice)) {
			BaseToast.showText(this, "请输入转让价格").show();
			return false;
		}
		if (!Validator.isValidBondAmount(transferPrice)) {
			BaseToast.showText(this, getString(R.string.msg_error_tuoguan_regex)).show();
			return false;
		}
		json.put("transfer_price", transferPrice);
		return true;
	}
}

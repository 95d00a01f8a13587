/*
 * Publishes a reward debt from a debtor, an amount, an area, a description and the reward terms.
 * The debtor comes back from Activity_Debtor as a DebtorBean, and the area comes from an
 * AddressPicker that fills province, city, district and areaCode. submit checks the common fields
 * in order and copies them into JSON, then calls putTerms for the kind-specific terms before
 * posting to publishUrl(). layoutId, publishUrl and putTerms are protected, so a subclass can
 * reuse this flow with another layout, endpoint and terms. The response is handled as in the clue
 * form: the message is toasted, and the screen finishes on status "200".
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.DebtorBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.Validator;
import com.forexpand.addresspicker.AddressPickListener;
import com.forexpand.addresspicker.AddressPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布强执悬赏: debtor (from Activity_Debtor), amount, area, description and reward ratio, with a
 * link to the reward rules. Closes on "200".
 * Activity_Debt_Publish is the same form with an asking price instead of the reward terms.
 */
public class Activity_Reward_Publish extends BaseActivity implements RequestManager.RequestListener {
	/**
	 * The request code that matches Activity_Debtor's answer in onActivityResult.
	 */
	private static final int ADD_DEBTOR = 0x101;
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_publish_debtor, R.id.tv_publish_area, R.id.tv_publish_submit, R.id.tv_publish_agree };
	private TextView tv_publish_debtor, tv_publish_area;
	private EditText et_publish_price, et_publish_claim;
	private DebtorBean debtor;
	private AddressPicker addressPicker;
	/**
	 * The area fields start empty, so submit is blocked by the province check until an area is
	 * picked. areaCode joins the three codes with "#".
	 */
	private String province = "", city = "", district = "", areaCode = "";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		// The layout comes from the layoutId() hook. Whatever layout it names must hold these four
		// views, plus et_publish_ratio if the default putTerms is kept.
		setContentView(layoutId());
		tv_publish_debtor = (TextView) findView(R.id.tv_publish_debtor);
		tv_publish_area = (TextView) findView(R.id.tv_publish_area);
		et_publish_price = (EditText) findView(R.id.et_publish_price);
		et_publish_claim = (EditText) findView(R.id.et_publish_claim);
	}

	protected int layoutId() {
		return R.layout.activity_reward_publish;
	}

	protected String publishUrl() {
		return ApiUrls.customDebtRewardPublishUrl;
	}

	/**
	 * Checks the terms of this kind of debt and puts them into the request. Returns false after
	 * showing the first failure.
	 */
	protected boolean putTerms(JSONObject json) throws JSONException {
		// The ratio field is looked up only at submit time, so a layout without it works as long
		// as putTerms is overridden.
		String ratio = ((EditText) findView(R.id.et_publish_ratio)).getText().toString().trim();
		if (CommonUtils.isBlank(ratio)) {
			BaseToast.showText(this, getString(R.string.msg_null_commision_ratio)).show();
			return false;
		}
		// This is the same ratio rule as the clue form: a blank ratio and the exact "0" are
		// rejected before isValidRatio is asked.
		if ("0".equals(ratio) || !Validator.isValidRatio(ratio)) {
			BaseToast.showText(this, getString(R.string.msg_error_percent)).show();
			return false;
		}
		json.put("debt_commission_ratio", ratio);
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// While the picker is showing, every click is ignored, including back and submit, so no
		// second picker or request can start.
		if (addressPicker != null && addressPicker.isShowing()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_publish_debtor:
			startActivityForResult(new Intent(this, Activity_Debtor.class), ADD_DEBTOR);
			break;
		case R.id.tv_publish_area:
			addressPicker = AddressPicker.getInstance();
			addressPicker.show(this, new AddressPickListener() {
				@Override
				public void onPick() {
					// A province left as "不限" (code "0") is no area.
					if ("0".equals(addressPicker.getProvinceCode())) {
						// Blanking province alone is enough to block submit, which checks only
						// province for the area.
						province = "";
						tv_publish_area.setText("");
						return;
					}
					province = addressPicker.getProvince();
					city = addressPicker.getCity();
					district = addressPicker.getDistrict();
					// For example, picked codes p, c and d give "p#c#d".
					areaCode = addressPicker.getProvinceCode() + "#" + addressPicker.getCityCode() + "#"
							+ addressPicker.getDistrictCode();
				}
			}, tv_publish_area);
			break;
		case R.id.tv_publish_submit:
			submit();
			break;
		case R.id.tv_publish_agree:
			startActivity(new Intent(this, Activity_Agreement.class).putExtra("indexType", 4));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked. A returned "bean" extra is enough, and coming back
		// without one keeps the earlier debtor.
		if (requestCode == ADD_DEBTOR && data != null && data.getSerializableExtra("bean") != null) {
			debtor = (DebtorBean) data.getSerializableExtra("bean");
			tv_publish_debtor.setText(debtor.getDebter_name());
		}
	}

	private void submit() {
		String price = et_publish_price.getText().toString().trim();
		String claim = et_publish_claim.getText().toString().trim();
		// The checks run in this order and stop at the first failure: debtor, price blank, price
		// format, area, description blank, description format.
		if (debtor == null) {
			BaseToast.showText(this, R.string.msg_null_entrust).show();
		} else if (CommonUtils.isBlank(price)) {
			BaseToast.showText(this, R.string.msg_null_debtPrice).show();
		} else if (!Validator.isValidBondAmount(price)) {
			BaseToast.showText(this, R.string.msg_error_tuoguan_regex).show();
		} else if (CommonUtils.isBlank(province)) {
			BaseToast.showText(this, R.string.msg_null_city).show();
		} else if (CommonUtils.isBlank(claim)) {
			BaseToast.showText(this, "请输入债权描述").show();
		} else if (!Validator.isValidText(claim)) {
			BaseToast.showText(this, R.string.msg_error_claim).show();
		} else {
			JSONObject json = new JSONObject();
			try {
				// The debtor goes under the keys of the entrust form's first debtor.
				json.put("debter_name", debtor.getDebter_name());
				json.put("debter_number", debtor.getDebter_number());
				json.put("corporation_name", debtor.getCorporation_name());
				json.put("corporation_number", debtor.getCorporation_number());
				json.put("telephone", debtor.getTelephone());
				json.put("debter_address_code_1", debtor.getDebter_address_code_1());
				json.put("debter_address_brief_1", debtor.getDebter_address_brief_1());
				json.put("debter_address_detail_1", debtor.getDebter_address_detail_1());
				json.put("debter_address_code_2", debtor.getDebter_address_code_2());
				json.put("debter_address_brief_2", debtor.getDebter_address_brief_2());
				json.put("debter_address_detail_2", debtor.getDebter_address_detail_2());
				json.put("debter_address_code_3", debtor.getDebter_address_code_3());
				json.put("debter_address_brief_3", debtor.getDebter_address_brief_3());
				json.put("debter_address_detail_3", debtor.getDebter_address_detail_3());
				json.put("debt_price", price);
				json.put("debt_province", province);
				json.put("debt_city", city);
				json.put("debt_destrict", district);
				json.put("debt_address_code", areaCode);
				json.put("claim", claim);
				// putTerms runs only after the common fields pass. A false return means its own
				// toast is already up, so submit stops before the dialog and the post.
				if (!putTerms(json)) {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON failure ends the submit quietly, with no dialog and no request.
				return;
			}
			// The dialog opens only once the JSON is complete, so no early return can leave it
			// showing.
			LoadingDialog.show(this, getString(R.string.msg_info_submit));
			postJson(publishUrl(), json, this, 0);
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		// Both callbacks dismiss the dialog opened in submit.
		LoadingDialog.dismiss();
		BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		// Any status other than "200" keeps the form open with the server's message shown.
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

/*
 * Collects a commission ratio, a bond amount and a reason, checks them, and posts them with the
 * "debt_id" extra to orderDebtUrl. The protocol checkbox enables and disables the submit button,
 * and the protocol link opens Activity_Agreement. On submit the inputs are checked in a fixed
 * order; the first failure shows its message and stops, and the loading dialog and request follow
 * only when every check passes. The reply's message is always shown, and the screen closes only on
 * status "200".
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师抢单
 */
public class Activity_Lawyer_OrderEnsure extends BaseActivity implements RequestManager.RequestListener{

	/**
	 * The back view, the submit button and the protocol link; each of the three has a case in
	 * onClick.
	 */
	public int[] ids = { R.id.tv_titlebar_left, R.id.btn_lawyer_order,
			R.id.tv_lawyer_order_deposit_protocol };
	private EditText et_lawyer_order_commision,et_lawyer_order_deposit,et_lawyer_order_deposit_commission;
	private CheckBox cb_lawyer_order_deposit_protocol;
	private Button btn_lawyer_order;
	/**
	 * debt_id comes from the starting Intent, while the other three are re-read from the inputs on
	 * every submit tap.
	 */
	private String debt_id,commissionRatio,reason,bondAmount;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm,
			Bundle savedInstanceState) {
		setContentView(R.layout.activity_lawyer_order_ensure);
		init();
	}

	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("确认抢单");
		debt_id=getIntent().getStringExtra("debt_id");
		et_lawyer_order_commision=(EditText) findView(R.id.et_lawyer_order_commision);
		et_lawyer_order_deposit=(EditText) findView(R.id.et_lawyer_order_deposit);
		
		et_lawyer_order_deposit_commission = (EditText) findView(R.id.et_lawyer_order_deposit_commission);
		
		btn_lawyer_order=(Button) findView(R.id.btn_lawyer_order);
		cb_lawyer_order_deposit_protocol=(CheckBox) findView(R.id.cb_lawyer_order_deposit_protocol);
		// The button follows the checkbox only once it has been toggled; before that, its enabled
		// state is whatever the layout sets.
		cb_lawyer_order_deposit_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					btn_lawyer_order.setEnabled(true);
				else
					btn_lawyer_order.setEnabled(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class's click handling runs first for every view, before this switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		case R.id.tv_lawyer_order_deposit_protocol:
			Intent intent = new Intent(this, Activity_Agreement.class);
			intent.putExtra("indexType", 5);
			startActivity(intent);
			break;
		case R.id.btn_lawyer_order:
			commissionRatio=et_lawyer_order_commision.getText().toString().trim();
			// The et_lawyer_order_deposit field supplies the reason, and
			// et_lawyer_order_deposit_commission supplies the bond amount.
			reason=et_lawyer_order_deposit.getText().toString().trim();
			bondAmount = et_lawyer_order_deposit_commission.getText().toString().trim();
			// The order is ratio, then bond, then reason, each checked for blank before format;
			// with several bad fields, only the first one's message shows.
			if(CommonUtils.isBlank(commissionRatio)){
				BaseToast.showText(this, getString(R.string.msg_null_order_commision)).show();
				return;
			}else if("0".equals(commissionRatio)||!Validator.isValidRatio(commissionRatio)){
				BaseToast.showText(this, getString(R.string.msg_error_order_commision)).show();
				return;
			}else if(CommonUtils.isBlank(bondAmount)){
				BaseToast.showText(this, getString(R.string.msg_null_depoist_debt_commision)).show();
				return;
			}else if(!Validator.isValidBondAmount(bondAmount)){
				BaseToast.showText(this, getString(R.string.msg_error_tuoguan_regex)).show();
				return;
			}else if(CommonUtils.isBlank(reason)){
				BaseToast.showText(this, getString(R.string.msg_null_order_deposit)).show();
				return;
			}else if(!Validator.isValidText(reason)){
				BaseToast.showText(this, getString(R.string.msg_error_order_deposit)).show();
				return;
			}
			// onRequest is empty in this class, so the loading dialog is shown here, after every
			// check has passed and just before the post.
			LoadingDialog.show(this, getString(R.string.msg_info_commit));
			JSONObject json = new JSONObject();
			try {
				json.put("debt_id", debt_id);
				json.put("lawyer_bond_amount", bondAmount);
				json.put("lawyer_comission_ratio", commissionRatio);
				json.put("lawyer_reason", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postJson(ApiUrls.orderDebtUrl, json, this, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequest() {}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// The toast shows for every reply; status "200" also closes the screen, while any other
		// status keeps the inputs for another try.
		BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		if(rInfo.getStatus().equals("200"))
			finish();
	}

	@Override
	public void onError(VolleyError err, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(err, this), Toast.LENGTH_LONG).show();
	}


}

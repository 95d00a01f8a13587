/*
 * Lists the clue records of one debt and turns each row action into a screen. onCreate binds
 * drList to DebtRecordExtraAdapter with this activity as its DebtActionListener. onResume calls
 * requestData, which clears the list and posts debt_id to the record-list URL; onSuccess then
 * appends the parsed records. The listener methods open chat, the contract form, the contract web
 * page, the wallet or the evaluation form, with extras taken from the row and from debt_id.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.DebtRecordExtraAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.DebtRecordBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.callback.DebtActionListener;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.pay.activity.Activity_Pay;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The clue provider's view of the clue records of the debt in the "debt_id" extra; the publisher's
 * view is Activity_DebtRecord_List. The rows and their buttons come from DebtRecordExtraAdapter.
 */
public class Activity_DebtRecord_List_Zhui extends BaseActivity implements DebtActionListener,
		RequestManager.RequestListener {

	public int[] ids = { R.id.tv_titlebar_left };
	private ListView lv_list;
	private DebtRecordExtraAdapter adapter;
	private List<DebtRecordBean> drList = new ArrayList<DebtRecordBean>();
	private String debt_id;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_debtrecord_list_zhui);
		debt_id = getIntent().getStringExtra("debt_id");
		lv_list = (ListView) findView(R.id.lv_list);
		// The empty view shows whenever drList is empty, including while a reload is in flight.
		lv_list.setEmptyView(findView(R.id.tv_empty));
		adapter = new DebtRecordExtraAdapter(this, drList);
		adapter.setDebtRecordListener(this);
		lv_list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return, so a contract made or an evaluation given shows up.
		requestData();
	}

	private void requestData() {
		// The list is cleared before the request, so a failed reload leaves an empty list rather
		// than stale rows.
		drList.clear();
		adapter.notifyDataSetChanged();
		JSONObject json = new JSONObject();
		try {
			json.put("debt_id", debt_id);
			// last_time is always sent empty, and this screen makes no further page request.
			json.put("last_time", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadingDialog.show(this, "获取数据中，请稍后...");
		postJson(ApiUrls.rewardDebtRecordListUrl, json, this, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_titlebar_left) {
			onBackPressed();
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			// The body is cast to a JSON array of records, which are appended to the list cleared
			// in requestData.
			drList.addAll(CommonUtils.toObjectList((JSONArray) object, DebtRecordBean.class));
			adapter.notifyDataSetChanged();
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}

	/**
	 * 联系对方
	 */
	@Override
	public void onContact(String userId) {
		Intent intent = new Intent(this, Activity_Chat.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

	/**
	 * 生成合同. The adapter passes no special terms, so they are taken from the record.
	 */
	@Override
	public void onMake_contract(String recordId, String contract_ratio, String clue_bond_amount) {
		String special = "";
		// The loop scans every record and keeps the last one matching recordId; a null or unknown
		// id leaves the special terms as "".
		for (DebtRecordBean bean : drList) {
			if (recordId != null && recordId.equals(bean.getRecord_id())) {
				special = bean.getClue_special_agreement();
			}
		}
		onMake_contract(recordId, contract_ratio, clue_bond_amount, special);
	}

	@Override
	public void onMake_contract(String recordId, String contract_ratio, String clue_bond_amount, String contract_special) {
		Intent intent = new Intent(this, Activity_Debt_DealContract.class);
		intent.putExtra("record_id", recordId);
		intent.putExtra("contract_ratio", contract_ratio);
		intent.putExtra("clue_bond_amount", clue_bond_amount);
		intent.putExtra("contract_special", contract_special);
		startActivity(intent);
	}

	/**
	 * 查看合同, the same page the publisher's list opens.
	 */
	@Override
	public void onCheck_contract(String recordId) {
		Intent intent = new Intent(this, CustomWebViewActivity.class);
		// The record id, the current user's id and the token are appended as query parameters
		// directly to rewardContractsDetailUrl.
		intent.putExtra("url", ApiUrls.rewardContractsDetailUrl + "recordId=" + recordId + "&userId="
				+ UserManager.getInstance().getId() + "&token=" + UserManager.getInstance().getToken());
		intent.putExtra("fromType", 0);
		startActivity(intent);
	}

	/**
	 * 交易账户: the reward paid for the clue goes to the wallet, so the wallet screen opens.
	 */
	@Override
	public void onDeal_acount(DebtRecordBean record) {
		startActivity(Activity_Pay.class);
	}

	@Override
	public void onEvaluation(String recordId) {
		Intent intent = new Intent(this, Activity_Evaluation.class);
		// debt_id comes from this screen's extra and record_id from the row; Activity_Evaluation
		// posts both.
		intent.putExtra("debt_id", debt_id);
		intent.putExtra("record_id", recordId);
		startActivity(intent);
	}

	// DebtRecordExtraAdapter shows no change-commission, confirm-collection or payment button.
	@Override
	public void onChangeComission(String recordId, String clue_comission_ratio, String clue_bond_amount) {
	}

	@Override
	public void onConfirm_Collection(String recordId) {
	}

	@Override
	public void onPayment(String recordId, String amount) {
	}
}

/*
 * Lists the lawyers who have claimed one debt and lets the debt's owner contact one or go on to
 * confirm one. debt_id, commissionRatio and bondAmount arrive as extras; debt_id keys the request,
 * and the other two are the owner's terms, which onDeal checks. The list reloads on every
 * onResume: requestData first empties lawyerList, then onSuccess refills it from the response.
 * onDeal stops at a lawyer whose required ratio or bond exceeds the owner's; otherwise it opens
 * CustomWebViewActivity at confirmEntrustDebtUrl. onContact opens a chat.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.LawyerRecordAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.LawyerInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.callback.ListItemActionListener;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 委托记录-拟委托律师列表
 */
public class Activity_Lawyer_RecordList extends BaseActivity implements ListItemActionListener,
		RequestManager.RequestListener, PullDownView.OnPullDownListener {

	/**
	 * Holds the title-bar back view id, the only id onClick acts on.
	 */
	public int[] ids = { R.id.tv_titlebar_left };
	private ListView lv_search_list;
	/**
	 * The owner's terms stay as the strings the starting Intent gave and are parsed only inside
	 * onDeal.
	 */
	private String debt_id, commissionRatio, bondAmount;// 佣金比例，托管佣金
	private LawyerRecordAdapter adapter_lawyer_recodList;
	private List<LawyerInfo> lawyerList = null;
	private PullDownView mPullDownView;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_lawyerlist);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("抢单律师列表");

		debt_id = getIntent().getStringExtra("debt_id");
		commissionRatio = getIntent().getStringExtra("commissionRatio");
		bondAmount = getIntent().getStringExtra("bondAmount");

		mPullDownView = (PullDownView) findView(R.id.lv_lawyer_list);
		mPullDownView.setOnPullDownListener(this);
		lv_search_list = mPullDownView.getListView();
		lv_search_list.setDivider(null);
		lv_search_list.setFocusable(false);

		lawyerList = new ArrayList<LawyerInfo>();
		adapter_lawyer_recodList = new LawyerRecordAdapter(this, lawyerList);
		adapter_lawyer_recodList.setLawyerDealListener(this);
		lv_search_list.setAdapter(adapter_lawyer_recodList);

		// Paging is off and the header and footer are hidden; onRefresh and onMore are empty, so
		// onResume is the only trigger for a reload.
		mPullDownView.setAutoLoadMore(false, 1);
		mPullDownView.hideFooter();
		mPullDownView.hideHeader();
	}
	
	/**
	 * Runs after init on first show and again on every return to this screen, so each visit makes
	 * a fresh request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

	private void requestData() {
		// Clearing first keeps a reload from appending a second copy of every row, and the adapter
		// is told at once so it stops drawing the removed rows while the request is out.
		if (lawyerList != null && !lawyerList.isEmpty()) {
			lawyerList.clear();
			adapter_lawyer_recodList.notifyDataSetChanged();
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("debt_id", debt_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(ApiUrls.orderEntrustRecordListUrl, jsonObject, this, 0);

	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "正在获取抢单律师信息，请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if (rInfo.getStatus().equals("200")) {
			lawyerList.addAll(CommonUtils.toObjectList((JSONArray) object, LawyerInfo.class));
			// The placeholder is added once; the list shows it whenever it has no rows.
			if (lawyerList.isEmpty() && lv_search_list.getEmptyView() == null) {
				View v = LayoutInflater.from(this).inflate(R.layout.null_data, null);
				ViewGroup vg = (ViewGroup) lv_search_list.getParent();
				vg.addView(v);
				lv_search_list.setEmptyView(v);
			}
			adapter_lawyer_recodList.notifyDataSetChanged();
		} else
			BaseToast.showText(this, rInfo.getMsg()).show();
	}

	@Override
	public void onError(VolleyError err, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(err, this), Toast.LENGTH_LONG).show();
		mPullDownView.finishLoadMore();

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onDeal(int position) {
		// A NumberFormatException escaping either comparison is printed, and the flow then
		// continues to the confirm page as though both checks had passed.
		try {
			// Ratio and bond are compared as decimals: an owner's "30" against a lawyer's "35" blocks,
			// and so does 500 against 800. A missing or unreadable value counts as 0.
			if(CommonUtils.toBigDecimal(commissionRatio).compareTo(CommonUtils.toBigDecimal(lawyerList.get(position).getLawyer_commission_ratio())) < 0){
				BaseToast.showText(this, "您设置的佣金比例（"+commissionRatio+"%）不满足该律师要求的佣金比例（"+lawyerList.get(position).getLawyer_commission_ratio()+"%），请调整佣金比例后再来委托该律师").show();
				return;
			}else if (CommonUtils.toBigDecimal(bondAmount).compareTo(CommonUtils.toBigDecimal(lawyerList.get(position).getLawyer_bond_ratio())) < 0) {
				BaseToast.showText(this, "您已经托管的佣金金额（"+bondAmount+"元）不能满足该律师要求的托管佣金（"+lawyerList.get(position).getLawyer_bond_ratio()+"元），请追加托管佣金后再来委托该律师").show();
				return;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// 确认抢单
		Intent intent = new Intent(this, CustomWebViewActivity.class);
		// The base URL is joined directly to "recordId=", so it has to end in a query separator.
		// The current user must be present, since its id and token are read here without a
		// checkLogin call.
		String confirmLawyerUrl = ApiUrls.confirmEntrustDebtUrl + "recordId="
				+ lawyerList.get(position).getRecord_id() + "&userId=" + UserManager.getCurrentUser().getId()
				+ "&token=" + UserManager.getCurrentUser().getToken();
		intent.putExtra("url", confirmLawyerUrl);
		// Only debt_id is set on the HomeListViewInfo passed as "order", which is sent alongside
		// fromType 0.
		HomeListViewInfo homeListViewInfo=new HomeListViewInfo();
		homeListViewInfo.setDebt_id(debt_id);
		intent.putExtra("order", homeListViewInfo);
		intent.putExtra("fromType", 0);
		startActivity(intent);
	}

	@Override
	public void onContact(int position) {
		// 联系抢单律师
		if (UserManager.checkLogin(this) && !CommonUtils.isBlank(lawyerList.get(position).getUser_id())) {
			Intent intent = new Intent(this, Activity_Chat.class);
			intent.putExtra("userId", lawyerList.get(position).getUser_id());
			startActivity(intent);
		}
	}
}

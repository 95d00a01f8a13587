/*
 * Shows the purchase-intent records for one debt, whose id arrives as the "debt_id" extra. init
 * wires a PullDownView's list to a TransferIntentAdapter backed by tranList, then sends one
 * request. The RequestListener callbacks either fill tranList and refresh the adapter, or show the
 * failure as a toast. requestData is called only from init, and onRefresh and onMore are empty, so
 * the list holds what that single response returned. A row's deal action opens a chat with that
 * record's user.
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
import com.app.rrzclient.adapter.TransferIntentAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.TransferBean;
import com.app.rrzclient.callback.ListItemActionListener;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_IntentList extends BaseActivity implements ListItemActionListener,
		RequestManager.RequestListener, PullDownView.OnPullDownListener{
	private ListView lv_search_list;
	private String debt_id;
	private TransferIntentAdapter adapter;
	private List<TransferBean> tranList=null;
    private PullDownView mPullDownView;
	/**
	 * Holds the title-bar back view id, the only id onClick acts on.
	 */
	public int[] ids = { R.id.tv_titlebar_left };

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm,
			Bundle savedInstanceState) {
		setContentView(R.layout.activity_intentlist);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("购买意向列表");
		
		// Read before requestData runs, which sends it as the body's only field.
		debt_id=getIntent().getStringExtra("debt_id");
		
		mPullDownView = (PullDownView) findView(R.id.lv_intents);
        mPullDownView.setOnPullDownListener(this);
		lv_search_list = mPullDownView.getListView();
		lv_search_list.setDivider(null);
		lv_search_list.setFocusable(false);

		tranList = new ArrayList<TransferBean>();
		// The adapter is given tranList itself, so onSuccess only has to append to that list and
		// call notifyDataSetChanged.
		adapter = new TransferIntentAdapter(this, tranList);
		// Registers this activity as the ListItemActionListener; onDeal opens a chat and onContact
		// does nothing.
		adapter.setDealListener(this);
		lv_search_list.setAdapter(adapter);

		// Auto load-more is off and both header and footer are hidden, matching the empty
		// onRefresh and onMore.
		mPullDownView.setAutoLoadMore(false, 1);
		mPullDownView.hideFooter();
		mPullDownView.hideHeader();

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
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("debt_id",debt_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This activity is passed as the RequestListener with action id 0; onSuccess and onError
		// ignore the id.
		postJson(ApiUrls.orderTransferRecordListUrl, jsonObject, this, 0);

	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "数据加载中，请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
			int actionId) {
		LoadingDialog.dismiss();
		// Only status "200" touches the list; any other status shows the server's message and
		// leaves the rows as they were.
		if (rInfo.getStatus().equals("200")) {
			// The response object is cast to a JSONArray, converted to TransferBean rows and
			// appended to tranList.
			tranList.addAll(CommonUtils.toObjectList((JSONArray)object, TransferBean.class));
			// An empty result inflates the null_data placeholder, adds it to the list view's
			// parent and sets it as the ListView's empty view, so it shows instead of a blank
			// list.
			if (tranList.isEmpty()) {
				View v = LayoutInflater.from(this).inflate(R.layout.null_data, null);
				ViewGroup vg=(ViewGroup) lv_search_list.getParent();
				vg.addView(v);
				lv_search_list.setEmptyView(v);
			}
			adapter.notifyDataSetChanged();
		} else
			BaseToast.showText(this, rInfo.getMsg()).show();
	}

	@Override
	public void onError(VolleyError err, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(err, this), Toast.LENGTH_LONG)
				.show();
		mPullDownView.finishLoadMore();
	}

	@Override
	public void onRefresh() {}

	@Override
	public void onMore() {}

	@Override
	public void onDeal(int position) {
		//联系购买意向人
		Intent intent = new Intent(this, Activity_Chat.class);
		// position indexes tranList directly; the chosen record's user id goes to Activity_Chat
		// under "userId".
		intent.putExtra("userId",tranList.get(position).getUser_id());
		startActivity(intent);
	}
	

	@Override
	public void onContact(int position) {}
}

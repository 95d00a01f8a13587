/*
 * Shows the user's finished orders in two tabs: orders received (type 0) and orders published
 * (type 1), each with its own row list. requestData posts finish_flg "1" with the lastTime cursor
 * to one of two URLs chosen by type, always with actionId 0. onSuccess then uses the reply's URL
 * to decide which list gets the rows. Tab switches in onClick and paging in onMore set type and
 * lastTime before calling requestData.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.HomeListAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.ResponseInfo;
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

public class Activity_Me_PublishOrder_Finished extends BaseActivity implements RequestManager.RequestListener, PullDownView.OnPullDownListener {
	public int[] ids = new int[] { R.id.tv_titlebar_left, R.id.order_listView, R.id.btn_order_receive, R.id.btn_order_publish };
	private PullDownView mPullDownView;
	private ListView home_listView;
	private List<HomeListViewInfo> List_receive = null;
	private List<HomeListViewInfo> List_publish = null;

	private HomeListAdapter customListViewAdapter = null;
	private String lastTime = "";
	/**
	 * Selects both the list shown and the URL the next request goes to.
	 */
	private int type = 0; // 0接受的单   1发出的单
	@Override
	public void onCreate(SharedPreferences sharedPreferences,FragmentManager fragmentManager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_publish_order_finished);

		init();
	}

	/**
	 * Unlike the unfinished-orders screen, the first page is requested right here, once; nothing
	 * reloads when the screen is resumed.
	 */
	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("已完成订单");

		mPullDownView = (PullDownView) findView(R.id.order_listView);
		mPullDownView.setOnPullDownListener(this);
		home_listView = mPullDownView.getListView();
		home_listView.setDivider(null);
		home_listView.setFocusable(false);
		home_listView.setOnItemClickListener(this);

		List_receive = new ArrayList<HomeListViewInfo>();
		List_publish = new ArrayList<HomeListViewInfo>();
		customListViewAdapter = new HomeListAdapter(this, List_receive);
		home_listView.setAdapter(customListViewAdapter);
		mPullDownView.setAutoLoadMore(true, 1);
		mPullDownView.initHeader();
		mPullDownView.finishLoadMore();
		
		requestData();
	}

	/**
	 * ListView item 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CustomWebViewActivity.class);
		// position - 1 maps the list row to the element index, as on the unfinished-orders screen.
		if (type==0) { // 接受的单
			intent.putExtra("order", List_receive.get(position-1));
			String url = ApiUrls.publishedDebtDetailUrl + "debtId=" + List_receive.get(position-1).getDebt_id() + "&userId=" + UserManager.getInstance().getId() + "&token=" + UserManager.getInstance().getToken();
			intent.putExtra("url", url);
		} else { // 发出的单
			intent.putExtra("order", List_publish.get(position-1));
			String url =  ApiUrls.publishedDebtDetailUrl+"debtId=" + List_publish.get(position-1).getDebt_id() ;
			url += "&userId=" + UserManager.getInstance().getId() 
					+ "&token=" + UserManager.getInstance().getToken();
			intent.putExtra("url", url);
		}
		startActivityForResult(intent, 200);
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Sets the cursor to the create time of the selected tab's last row, or "" when that tab is
	 * empty, so the request continues after the rows already shown.
	 */
	@Override
	public void onMore() {
		
		if (type==0) {
			if (!List_receive.isEmpty()) {
				lastTime = List_receive.get(List_receive.size() - 1).getDebt_create_time();
			} else {
				lastTime = "";
			}
		} else {
			if (!List_publish.isEmpty()) {
				lastTime = List_publish.get(List_publish.size() - 1).getDebt_create_time();
			} else {
				lastTime = "";
			}
		}
		requestData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		// Switching tabs resets the cursor and fetches only when the chosen tab has no rows yet;
		// otherwise the cached rows are rebound.
		case R.id.btn_order_receive:
			type = 0;
			lastTime = "";
			if (List_receive.isEmpty()) {
				requestData();
			} else {
				customListViewAdapter = new HomeListAdapter(this, List_receive);
				home_listView.setAdapter(customListViewAdapter);
			}
			break;
		case R.id.btn_order_publish:
			type = 1;
			lastTime = "";
			if (List_publish.isEmpty()) {
				requestData();
			} else {
				customListViewAdapter = new HomeListAdapter(this, List_publish);
				home_listView.setAdapter(customListViewAdapter);
			}
			
			
			break;

		default:
			break;
		}
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		// 创建请求json对象
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("last_time", lastTime);
			// An empty debt_type sends no tab filter; finish_flg "1" asks for finished orders.
			jsonObject.put("debt_type", "");
			jsonObject.put("finish_flg", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 发送请求
		if (type==0) {
			postJson(ApiUrls.publicOrderDebtListUrl, jsonObject, this, 0);
		} else {
			postJson(ApiUrls.publicPublishDebtListUrl, jsonObject, this, 0);
		}
		
	}

	@Override
	public void onRequest() {
		// 加载数据对话框
		LoadingDialog.show(this, "数据获取中,请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			switch (actionId) {
			case 0:
				// Rows go to the tab the request was sent for, told apart by URL; the list shows them
				// only while that tab is selected.
				if (ApiUrls.publicOrderDebtListUrl.equals(url)) {
					// Rows are appended, so later pages add to the rows already loaded.
					List_receive.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
					// The placeholder is added once, when a tab first has no rows at all, and it is
					// attached to the list's parent so setEmptyView can show it for either tab.
					if(List_receive.isEmpty() && home_listView.getEmptyView() == null){
						LayoutInflater inflater = LayoutInflater.from(this);   
						View emptyView = inflater.inflate(R.layout.null_data, null);   
						ViewGroup vg = (ViewGroup)home_listView.getParent();   
						vg.addView(emptyView);   
						home_listView.setEmptyView(emptyView); 
					}
					// If the tab has changed while waiting for the reply, the rows are only cached
					// and the list keeps showing the other tab.
					if (type==0) {
						customListViewAdapter = new HomeListAdapter(this, List_receive);
						home_listView.setAdapter(customListViewAdapter);
					}
				} else {
					// Any URL other than the received-orders one is treated as the published list.
					List_publish.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
					if(List_publish.isEmpty() && home_listView.getEmptyView() == null){
						LayoutInflater inflater = LayoutInflater.from(this);   
						View emptyView = inflater.inflate(R.layout.null_data, null);   
						ViewGroup vg = (ViewGroup)home_listView.getParent();   
						vg.addView(emptyView);   
						home_listView.setEmptyView(emptyView); 
					}
					if (type==1) {
						customListViewAdapter = new HomeListAdapter(this, List_publish);
						home_listView.setAdapter(customListViewAdapter);
					}
				} 
				// 告诉其; 我们加载完毕了
				mPullDownView.finishLoadMore();
				break;

			default:
				break;
			}
		} else {
			// A non-200 status shows the server message and ends load-more for actionId 0 without
			// touching either list.
			BaseToast.showText(this, rInfo.getMsg()).show();
			switch (actionId) {
			case 0:
				mPullDownView.finishLoadMore();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Besides closing the dialog and load-more, this refreshes the adapter so the list redraws its
	 * current rows after a failed request.
	 */
	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		// 告诉其; 我们加载完毕了
		mPullDownView.finishLoadMore();
		if (customListViewAdapter!=null) {
			customListViewAdapter.notifyDataSetChanged();
		}
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

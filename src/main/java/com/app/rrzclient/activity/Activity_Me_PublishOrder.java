/*
 * Shows the signed-in user's published orders that are not yet finished, split into three tabs by
 * debt_type "1", "2" and "3", with one row list per tab. Each tab keeps its own list: requestData
 * posts the tab's debt_type and a last_time cursor, and onSuccess appends the reply's rows to the
 * list named by the actionId. Tab switches in onClick, paging in onMore and the reload in onResume
 * all set lastTime before calling requestData. The shared adapter is rebuilt over whichever list
 * belongs to the selected tab.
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
import android.widget.RadioButton;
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

public class Activity_Me_PublishOrder extends BaseActivity implements RequestManager.RequestListener, PullDownView.OnPullDownListener {
	/**
	 * View ids of the title-bar back button, the list and the three tab buttons whose clicks
	 * onClick handles.
	 */
	public int[] ids = new int[] { R.id.tv_titlebar_left, R.id.order_listView, R.id.btn_order_zhui, R.id.btn_order_shang, R.id.btn_order_zhuan };
	private PullDownView mPullDownView;
	private ListView home_listView;
	/**
	 * One row cache per tab, so switching back to a tab that already has rows shows them without a
	 * new request.
	 */
	private List<HomeListViewInfo> List_zhui = null;
	private List<HomeListViewInfo> List_shang = null;
	private List<HomeListViewInfo> List_zhuan = null;
	
	private RadioButton btn_order_zhui, btn_order_shang;
	private HomeListAdapter customListViewAdapter = null;
	/**
	 * Paging cursor sent as last_time: "" asks for the first page, otherwise it is the create time
	 * of the selected tab's last row.
	 */
	private String lastTime = "";
	/**
	 * Selects both the active list and the debt_type sent to the server; a reply's rows go by the
	 * debt_type its request was sent with (the actionId).
	 */
	private String debt_type = "1"; // 1追债/2上门/3转单
	@Override
	public void onCreate(SharedPreferences sharedPreferences,FragmentManager fragmentManager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_publish_order);

		init();
	}

	/**
	 * Picks the starting tab and wires the list but sends no request; the first load comes from
	 * onResume, which runs after creation.
	 */
	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("我的发单");
		btn_order_zhui = (RadioButton) findView(R.id.btn_order_zhui);
		btn_order_shang = (RadioButton) findView(R.id.btn_order_shang);
		// Users whose type is "1" start on the second tab; everyone else starts on the first.
		if("1".equals(UserManager.getInstance().getType())){
			btn_order_shang.setChecked(true);
			debt_type = "2";
		}else{
			btn_order_zhui.setChecked(true);
			debt_type = "1";
		}

		mPullDownView = (PullDownView) findView(R.id.order_listView);
		mPullDownView.setOnPullDownListener(this);
		home_listView = mPullDownView.getListView();
		home_listView.setDivider(null);
		home_listView.setFocusable(false);
		home_listView.setOnItemClickListener(this);

		List_shang = new ArrayList<HomeListViewInfo>();
		List_zhuan = new ArrayList<HomeListViewInfo>();
		List_zhui = new ArrayList<HomeListViewInfo>();
		customListViewAdapter = new HomeListAdapter(this, List_zhui);
		home_listView.setAdapter(customListViewAdapter);
		mPullDownView.setAutoLoadMore(true, 1);
		mPullDownView.initHeader();
		mPullDownView.finishLoadMore();
	}
	/**
	 * Clears only the selected tab's rows and resets the cursor, so coming back to this screen
	 * reloads that tab from its first page; rows of the other tabs are kept as they were.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(debt_type.equals("1")){
			if(List_zhui!=null && !List_zhui.isEmpty()){
				List_zhui.clear();
			}
		}else if(debt_type.equals("2")){
			if(List_shang!=null && !List_shang.isEmpty()){
				List_shang.clear();
			}
		}else if(debt_type.equals("3")){
			if(List_zhuan!=null && !List_zhuan.isEmpty()){
				List_zhuan.clear();
			}
		}
		customListViewAdapter.notifyDataSetChanged();
		lastTime="";
		
		requestData();
	}

	/**
	 * ListView item 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CustomWebViewActivity.class);
		intent.putExtra("fromType", 0);
		String url = null;
		// The list index is position - 1, so row position 1 opens element 0 of the selected tab's
		// list; the detail URL carries the debt id plus the user's id and token.
		if (debt_type.equals("1")) {
			intent.putExtra("order", List_zhui.get(position-1));
			url = ApiUrls.publishedDebtDetailUrl + "debtId=" + List_zhui.get(position-1).getDebt_id() + "&userId=" + UserManager.getInstance().getId() + "&token=" + UserManager.getInstance().getToken();
			intent.putExtra("url", url);
		} else if (debt_type.equals("2")) {
			intent.putExtra("order", List_shang.get(position-1));
			url =  ApiUrls.publishedDebtDetailUrl+"debtId=" + List_shang.get(position-1).getDebt_id() ;
			url += "&userId=" + UserManager.getInstance().getId() 
					+ "&token=" + UserManager.getInstance().getToken();
			intent.putExtra("url", url);
		}else if (debt_type.equals("3")) {
			intent.putExtra("order", List_zhuan.get(position-1));
			url =  ApiUrls.publishedDebtDetailUrl+"debtId=" + List_zhuan.get(position-1).getDebt_id() ;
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
	 * Load-more continues from the oldest row shown: with 20 rows in the selected tab, lastTime
	 * becomes row 19's create time and that is sent as last_time; an empty tab falls back to "".
	 */
	@Override
	public void onMore() {
		
		if (debt_type.equals("1")) {
			if (!List_zhui.isEmpty()) {
				lastTime = List_zhui.get(List_zhui.size() - 1).getDebt_create_time();
			} else {
				lastTime = "";
			}
		} else if (debt_type.equals("2")) {
			if (!List_shang.isEmpty()) {
				lastTime = List_shang.get(List_shang.size() - 1).getDebt_create_time();
			} else {
				lastTime = "";
			}
		} else if (debt_type.equals("3")) {
			if (!List_zhuan.isEmpty()) {
				lastTime = List_zhuan.get(List_zhuan.size() - 1).getDebt_create_time();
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
		// Each tab switch resets the cursor, then either fetches the first page when that tab has
		// no rows yet or rebinds a new adapter to the cached rows without a request.
		case R.id.btn_order_zhui:
			debt_type = "1";
			lastTime = "";
			if (List_zhui.isEmpty()) {
				requestData();
			} else {
				customListViewAdapter = new HomeListAdapter(this, List_zhui);
				home_listView.setAdapter(customListViewAdapter);
			}
			break;
		case R.id.btn_order_shang:
			debt_type = "2";
			lastTime = "";
			if (List_shang.isEmpty()) {
				requestData();
			} else {
				customListViewAdapter = new HomeListAdapter(this, List_shang);
				home_listView.setAdapter(customListViewAdapter);
			}
			
			
			break;
		case R.id.btn_order_zhuan:
			debt_type = "3";
			lastTime = "";
			if (List_zhuan.isEmpty()) {
				requestData();
			} else {
				customListViewAdapter = new HomeListAdapter(this, List_zhuan);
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
			// Because onSuccess appends, an empty last_time must only be sent when the target list
			// is empty, as onResume and the tab switches make sure.
			jsonObject.put("last_time", lastTime);
			jsonObject.put("debt_type", debt_type);
			// finish_flg "0" asks for unfinished orders; the finished-orders screen sends "1".
			jsonObject.put("finish_flg", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 发送请求; the actionId is the debt_type the rows are for.
		postJson(ApiUrls.publicPublishDebtListUrl, jsonObject, this, Integer.parseInt(debt_type));
	}

	@Override
	public void onRequest() {
		// 加载数据对话框
		LoadingDialog.show(this, "数据获取中,请稍后...");
	}

	/**
	 * Only status "200" counts as success; the reply body is expected to be a JSON array of rows.
	 */
	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			switch (actionId) {
			case 1:
			case 2:
			case 3:
				// Rows are appended to the list of the tab the request was sent for (actionId); the
				// list shows them only while that tab is selected.
				if (actionId == 1) {
					// Appends rather than replaces, so pages from onMore accumulate in the tab's
					// list.
					List_zhui.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
					// This runs only when a tab first has no rows at all. The placeholder is added
					// once, to the list's parent, so setEmptyView can show it in place of the list.
					if(List_zhui.isEmpty() && home_listView.getEmptyView() == null){
						LayoutInflater inflater = LayoutInflater.from(this);   
						View emptyView = inflater.inflate(R.layout.null_data, null);   
						ViewGroup vg = (ViewGroup)home_listView.getParent();   
						vg.addView(emptyView);   
						home_listView.setEmptyView(emptyView); 
					}
					// If the user has switched tabs while the request was in flight, the rows are
					// stored but the list is left showing the other tab.
					if (debt_type.equals("1")) {
						customListViewAdapter = new HomeListAdapter(this, List_zhui);
						home_listView.setAdapter(customListViewAdapter);
					}
				} else if (actionId == 2) {
					List_shang.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
					if(List_shang.isEmpty() && home_listView.getEmptyView() == null){
						LayoutInflater inflater = LayoutInflater.from(this);   
						View emptyView = inflater.inflate(R.layout.null_data, null);   
						ViewGroup vg = (ViewGroup)home_listView.getParent();   
						vg.addView(emptyView);   
						home_listView.setEmptyView(emptyView); 
					}
					if (debt_type.equals("2")) {
						customListViewAdapter = new HomeListAdapter(this, List_shang);
						home_listView.setAdapter(customListViewAdapter);
					}
				} else if (actionId == 3) {
					List_zhuan.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
					if(List_zhuan.isEmpty() && home_listView.getEmptyView() == null){
						LayoutInflater inflater = LayoutInflater.from(this);   
						View emptyView = inflater.inflate(R.layout.null_data, null);   
						ViewGroup vg = (ViewGroup)home_listView.getParent();   
						vg.addView(emptyView);   
						home_listView.setEmptyView(emptyView); 
					}
					if (debt_type.equals("3")) {
						customListViewAdapter = new HomeListAdapter(this, List_zhuan);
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
			// On a non-200 status the server message is shown and load-more is closed; the lists
			// stay unchanged.
			BaseToast.showText(this, rInfo.getMsg()).show();
			switch (actionId) {
			case 1:
			case 2:
			case 3:
				mPullDownView.finishLoadMore();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Network failures close the dialog and the load-more state for any actionId, leaving every
	 * list as it was.
	 */
	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		// 告诉其; 我们加载完毕了
		mPullDownView.finishLoadMore();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

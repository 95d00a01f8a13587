/*
 * Lists the current user's favourite debts a page at a time and opens a row's detail in
 * CustomWebViewActivity. onResume empties the list, resets the lastTime cursor and asks for the
 * first page. requestData posts the cursor to the URL from listUrl, and onSuccess appends the
 * returned rows, so each further page grows the list instead of replacing it. A subclass overrides
 * only listUrl and fromType, and onCreate gives it the 我的接单 title.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏。A row opens the detail page with fromType 2, where the favourite can be removed, and
 * the list is loaded again on every return.
 */
public class Activity_Favourite extends BaseActivity implements RequestManager.RequestListener {
	/**
	 * View ids of the back and more buttons, the cases onClick's switch handles.
	 */
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_more };
	private ListView lv_list;
	private List<HomeListViewInfo> list = new ArrayList<HomeListViewInfo>();
	private HomeListAdapter adapter;
	// Paging cursor: the debt_create_time of the last row, "" for the first page.
	private String lastTime = "";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_favourite);
		// True only for subclasses such as Activity_Me_ReceiveOrder, which get the 我的接单 title;
		// this class keeps the layout's title.
		if (getClass() != Activity_Favourite.class) {
			((TextView) findView(R.id.tv_titlebar_title)).setText("我的接单");
		}
		lv_list = (ListView) findView(R.id.lv_list);
		// tv_empty shows whenever the adapter has no rows, including while the first page loads.
		lv_list.setEmptyView(findView(R.id.tv_empty));
		adapter = new HomeListAdapter(this, list);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onSuccess only appends, so without this clear each return from the detail page would
		// stack the same rows again.
		list.clear();
		adapter.notifyDataSetChanged();
		lastTime = "";
		requestData();
	}

	private void requestData() {
		JSONObject json = new JSONObject();
		try {
			json.put("last_time", lastTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog opens here because onRequest is empty; onSuccess and onError dismiss it.
		LoadingDialog.show(this, "数据获取中,请稍后...");
		// listUrl receives the same json, so a subclass can add fields before it is sent.
		postJson(listUrl(json), json, this, 0);
	}

	/** The list's URL; a subclass lists other debts the same way. */
	protected String listUrl(JSONObject json) {
		return ApiUrls.favoriteListUrl;
	}

	/** The detail page's fromType: 2 lets it remove the favourite. */
	protected int fromType() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_more:
			// With no rows there is no cursor yet, so the button does nothing until a page has
			// loaded.
			if (!list.isEmpty()) {
				// The last row's debt_create_time becomes last_time for the next request, and that
				// page's rows are appended after the current ones.
				lastTime = list.get(list.size() - 1).getDebt_create_time();
				requestData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HomeListViewInfo order = list.get(position);
		Intent intent = new Intent(this, CustomWebViewActivity.class);
		// The detail URL carries the debt id plus the stored user id and token as query
		// parameters.
		intent.putExtra("url", ApiUrls.publishedDebtDetailUrl + "debtId=" + order.getDebt_id() + "&userId="
				+ UserManager.getInstance().getId() + "&token=" + UserManager.getInstance().getToken());
		intent.putExtra("fromType", fromType());
		// Passing the row as an extra requires HomeListViewInfo to be Serializable or Parcelable.
		intent.putExtra("order", order);
		startActivity(intent);
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			// On 200 the data is taken as a JSONArray of rows, converted and appended.
			list.addAll(CommonUtils.toObjectList((JSONArray) object, HomeListViewInfo.class));
			adapter.notifyDataSetChanged();
		} else {
			// Other statuses leave the list as it is and show the server's message.
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

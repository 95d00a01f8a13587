/*
 * Lets the user pick a lawyer from a server search and returns the choice to the caller. Each
 * search clears the list, posts the trimmed keyword, and onSuccess fills the list with the rows
 * returned. A row tap sets RESULT_OK with that row's id and name and closes the screen.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.LawyerListAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.LawyerInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择律师: searches lawyers by keyword (an empty keyword lists all) and returns the chosen one as
 * "appoint_lawyer" (user id) and "lawyer" (name).
 */
public class Activity_Lawyer_Search extends BaseActivity implements RequestManager.RequestListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_lawyer_search };
	private EditText et_lawyer_keyword;
	private ListView lv_list;
	private List<LawyerInfo> list = new ArrayList<LawyerInfo>();
	private LawyerListAdapter adapter;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_lawyer_search);
		et_lawyer_keyword = (EditText) findView(R.id.et_lawyer_keyword);
		lv_list = (ListView) findView(R.id.lv_list);
		lv_list.setEmptyView(findView(R.id.tv_empty));
		adapter = new LawyerListAdapter(this, list);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
		// The keyword box is still empty at this point, so the first search is the unfiltered one.
		search();
	}

	private void search() {
		// Clearing first keeps rows from an earlier keyword from mixing with the new results, and
		// the empty view shows while waiting.
		list.clear();
		adapter.notifyDataSetChanged();
		JSONObject json = new JSONObject();
		try {
			json.put("keyword", et_lawyer_keyword.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog opens here because onRequest is empty; onSuccess and onError dismiss it.
		LoadingDialog.show(this, "数据获取中,请稍后...");
		postJson(ApiUrls.searchLawyerUserUrl, json, this, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_lawyer_search:
			search();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// position indexes list directly, which matches the adapter because both use the same list
		// object.
		data.putExtra("appoint_lawyer", list.get(position).getUser_id());
		data.putExtra("lawyer", list.get(position).getUser_name());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			list.addAll(CommonUtils.toObjectList((JSONArray) object, LawyerInfo.class));
			adapter.notifyDataSetChanged();
		} else {
			// A non-200 status leaves the list empty, because search() cleared it, and shows the
			// server's message.
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}

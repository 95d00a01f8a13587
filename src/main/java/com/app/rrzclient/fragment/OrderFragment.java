/*
 * Shows a pull-to-refresh list of debt orders split into three tabs, one per debt_type value "1",
 * "2" and "3", each with its own cached list and page counter. findViews picks the starting tab
 * from the user type and calls onRefresh. Tab clicks, onRefresh and onMore set the paging fields
 * and call requestData, which posts them with the tab number as actionId. onSuccess and onError
 * read flashType to decide whether a reply replaces or extends a list and which PullDownView
 * indicator to end. Tapping a row opens its detail page in CustomWebViewActivity, for logged-in
 * users only.
 */
package com.app.rrzclient.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.HomeListAdapter;
import com.app.rrzclient.activity.CustomWebViewActivity;
import com.app.rrzclient.activity.SearchActivity;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseFragment;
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

public class OrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, RequestManager.RequestListener, PullDownView.OnPullDownListener{


	/**
	 * Set by onCreateView; onSuccess uses it to inflate the null_data layout for tabs 2 and 3.
	 */
	private LayoutInflater inflater;
	private ListView home_listView;
	private PullDownView mPullDownView;

	private List<HomeListViewInfo> List_zhui = null;
	private List<HomeListViewInfo> List_shang = null;
	private List<HomeListViewInfo> List_zhuan = null;
	private HomeListAdapter customListViewAdapter = null;
	private RadioButton btn_order_zhui,btn_order_shang;

	/**
	 * Holds the title-bar, list and tab-button ids; onClick has cases for the title-bar and
	 * tab-button ids among them.
	 */
	public int ids[] = { R.id.tv_titlebar_left, R.id.tv_titlebar_right, R.id.order_listView,R.id.btn_order_zhui,R.id.btn_order_shang,R.id.btn_order_zhuan };


	// ----分页 上拉下拉调整
	private String lastTime="";// 上个广播的发布时间
	/**
	 * Also chooses the branch in onSuccess and onError: "1" replaces a tab's list and ends the
	 * refresh indicator, "2" appends to it and ends load-more.
	 */
	private String flashType="1";// 1为下拉刷新，2为上拉加载
	/**
	 * Sent with lastTime as the paging cursor; onMore copies both from the last row of the
	 * selected tab, while tab clicks blank only lastTime.
	 */
	private String level="";// 上个广播的等级
	/**
	 * One page counter per tab, indexed by debt_type. Reset to 1 by onRefresh and raised only after
	 * a load-more of that tab succeeds.
	 */
	private int[] page={1,1,1,1};
	/**
	 * Also used as the index into page through Integer.parseInt, so it is only ever set to "1",
	 * "2" or "3" and index 0 of page stays unused.
	 */
	private String debt_type="2";// 1为追债 2为商债 3为转让

	@Override
	public View onCreateView(LayoutInflater inflater, SharedPreferences sp, Bundle savedInstanceState) {
		// Kept so onSuccess can inflate the empty view with the same inflater.
		this.inflater = inflater;
		// 加载视图
		View view = inflater.inflate(R.layout.fragment_order, null);
		return view;
	}


	@Override
	public void findViews() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("抢单");;
		
		findView(R.id.tv_titlebar_left).setVisibility(View.GONE);
		btn_order_zhui=(RadioButton) findView(R.id.btn_order_zhui);
		btn_order_shang=(RadioButton) findView(R.id.btn_order_shang);
		// A user whose type is "1" starts on tab 1; every other type, including null, starts on
		// tab 2.
		if("1".equals(UserManager.getInstance().getType())){
			btn_order_zhui.setChecked(true);
			debt_type="1";
		}else{
			btn_order_shang.setChecked(true);
			debt_type="2";
		}
		mPullDownView = (PullDownView) findView(R.id.order_listView);
		mPullDownView.setOnPullDownListener(this);
		home_listView = mPullDownView.getListView();

		home_listView.setDivider(null);
		home_listView.setFocusable(false);
		home_listView.setOnItemClickListener(this);

		// The three lists are created before any request and kept for the fragment's life;
		// adapters only wrap them, so onSuccess fills them in place.
		List_zhui = new ArrayList<HomeListViewInfo>();
		List_shang = new ArrayList<HomeListViewInfo>();
		List_zhuan = new ArrayList<HomeListViewInfo>();
		// Tab 1's list is bound first even when tab 2 is selected; the reply to the following
		// onRefresh binds the selected tab's list.
		customListViewAdapter = new HomeListAdapter(getActivity(), List_zhui);
		home_listView.setAdapter(customListViewAdapter);
		mPullDownView.setAutoLoadMore(true,1);
		mPullDownView.showFooter();
		mPullDownView.finishLoadMore();
		// Must come after the lists and adapter exist, since the reply writes into them.
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:// 左上角
			getActivity().finish();
			break;
		case R.id.tv_titlebar_right:// 搜索
			startActivity(SearchActivity.class);
			break;
		case R.id.btn_order_zhui:
			// Switching tabs keeps each tab's rows: an empty list is fetched with onRefresh, a
			// filled one is shown again by binding a new adapter to it with no request. level and
			// page keep their old values.
			debt_type="1";
			lastTime="";
			 if(List_zhui.isEmpty()){
				 onRefresh();
			  }else{
				customListViewAdapter = new HomeListAdapter(getActivity(), List_zhui);
				home_listView.setAdapter(customListViewAdapter);
			  }
			break;
		case R.id.btn_order_shang:
			debt_type="2";
			lastTime="";
			if(List_shang.isEmpty()){
				onRefresh();
			}else{
			customListViewAdapter = new HomeListAdapter(getActivity(), List_shang);
			home_listView.setAdapter(customListViewAdapter);
			}
			break;
		case R.id.btn_order_zhuan:
			debt_type="3";
			lastTime="";
			if(List_zhuan.isEmpty()){
				onRefresh();
			}else{
		 customListViewAdapter = new HomeListAdapter(getActivity(), List_zhuan);
		 home_listView.setAdapter(customListViewAdapter);
			}
			break;
		default:
			break;
		}
	}

	// 广播点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// A user that checkLogin rejects gets no detail page.
		if (UserManager.checkLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), CustomWebViewActivity.class);
			intent.putExtra("fromType", 1);
			// Tab 1 rows also need checkLawyer; a user who fails it gets a toast unless their type
			// is "1", in which case the tap does nothing.
			if (debt_type.equals("1")) {// 追债
				if (UserManager.checkLawyer(getActivity())) {
					// position is one above the row's index in the list: position 1 opens the
					// first element.
					intent.putExtra("order", List_zhui.get(position - 1));
					// The detail URL appends the debt id, user id and token as query values to
					// publishedDebtDetailUrl.
					String urlString = ApiUrls.publishedDebtDetailUrl+"debtId="+List_zhui.get(position-1) .getDebt_id()+"&userId="+UserManager    .getInstance().getId()+"&token="+UserManager.getInstance().getToken();
					intent.putExtra("url", urlString);
					// Request code 200; onActivityResult ignores every result.
					startActivityForResult(intent, 200);
				} else if (!"1".equals(UserManager.getInstance().getType())) {
					BaseToast.showText(getActivity(), R.string.tolawyer).show();
				}

			} else if (debt_type.equals("2")) {// 商债
				intent.putExtra("order", List_shang.get(position - 1));
				String urlString = ApiUrls.publishedDebtDetailUrl+"debtId="+List_shang.get(position-1).getDebt_id() +"&userId="+UserManager.getInstance().getId()+"&token="+UserManager.getInstance().getToken();
				intent.putExtra("url", urlString);
				startActivityForResult(intent, 200);
			} else if (debt_type.equals("3")) {// 商转
				intent.putExtra("order", List_zhuan.get(position - 1));
				String urlString = ApiUrls.publishedDebtDetailUrl+"debtId="+List_zhuan.get(position-1).getDebt_id() +"&userId="+UserManager.getInstance().getId()+"&token="+UserManager.getInstance().getToken();
				intent.putExtra("url", urlString);
				startActivityForResult(intent, 200);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void initData() {
	}

	@Override
	public void onTabChange() {
		
	}
	// 下拉刷新
	@Override
	public void onRefresh() {
		// A refresh asks for page 1 of the selected tab with empty cursor fields, so the reply
		// replaces that tab's list.
		lastTime="";
		flashType="1";
		level="";
		page[Integer.parseInt(debt_type)]=1;
		requestData();
	}
	// 上拉加载
	@Override
	public void onMore() {
		// The cursor is the create time and level of the selected tab's last row; with no rows
		// both are sent empty, as in a refresh, but flashType "2" still makes the reply append.
		if (debt_type.equals("1")) {
			if (!List_zhui.isEmpty()) {
				lastTime = List_zhui.get(List_zhui.size() - 1)
						.getDebt_create_time();
				level = List_zhui.get(List_zhui.size() - 1)
						.getLevel();
			} else {
				lastTime = "";
				level = "";
			}
		} else if (debt_type.equals("2")) {
			if (!List_shang.isEmpty()) {
				lastTime = List_shang.get(List_shang.size() - 1)
						.getDebt_create_time();
				level = List_shang.get(List_shang.size() - 1)
						.getLevel();
			} else {
				lastTime = "";
				level = "";
			}
		} else if (debt_type.equals("3")) {
			if (!List_zhuan.isEmpty()) {
				lastTime = List_zhuan.get(List_zhuan.size() - 1)
						.getDebt_create_time();
				level = List_zhuan.get(List_zhuan.size() - 1)
						.getLevel();
			} else {
				lastTime = "";
				level = "";
			}
		}
		flashType="2";
		requestData();
	}
	//请求数据
	private void requestData() {
		// Every field is sent as a string, page included, so page 2 goes out as "2".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("last_time",lastTime );
			jsonObject.put("flash_type", flashType);
			jsonObject.put("level",level );
			jsonObject.put("debt_type",debt_type );
			jsonObject.put("page", ""+page[Integer.parseInt(debt_type)]);
		} catch (JSONException e) {
			// A failed put is only printed; the request is still sent with the fields set so far.
			e.printStackTrace();
		}
		// The actionId is the debt_type the request is for, so the reply goes to that tab's list. The
		// reply is handled with the flashType held when it arrives.
		postJson(ApiUrls.recommendDebtUrl, jsonObject, this, Integer.parseInt(debt_type));
	}
	//各种回调
	@Override
	public void onRequest() {
		// Shows the loading dialog; onSuccess and onError both dismiss it.
		LoadingDialog.show(getActivity());
	}

	@Override
	public void onSuccess(Object value, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// Any status other than "200" shows the server's msg and ends the indicator flashType
		// names, leaving lists and page counters as they were.
		if ("200".equals(rInfo.getStatus())) {
			if ("1".equals(flashType)) {
				// Rows go to the list of the tab the request was for (actionId); the list is shown only
				// while that tab is selected.
				if (actionId == 1) {//追债
					List_zhui.clear();
					// value is the response's "value" field and must be a JSON array here.
					List_zhui.addAll(CommonUtils.toObjectList((JSONArray) value, HomeListViewInfo.class));
					if (List_zhui.isEmpty() && home_listView.getEmptyView() == null) {
						// The first empty result adds the null_data layout to the list's parent and
						// sets it as the list's empty view, shown whenever a tab has no rows.
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View view = inflater.inflate(R.layout.null_data, null);
						((ViewGroup) home_listView.getParent()).addView(view);
						home_listView.setEmptyView(view);
					}
					// Refresh sets a new adapter for the selected tab, so the list on screen matches
					// debt_type.
					if (debt_type.equals("1")) {
						customListViewAdapter = new HomeListAdapter(getActivity(), List_zhui);
						home_listView.setAdapter(customListViewAdapter);
					}

				} else if (actionId == 2) {//商债
					List_shang.clear();
					List_shang.addAll(CommonUtils.toObjectList(((JSONArray) value), HomeListViewInfo.class));
					if (List_shang.isEmpty() && home_listView.getEmptyView() == null) {
						View view = this.inflater.inflate( R.layout.null_data, null);
						((ViewGroup) home_listView.getParent()).addView(view);
						home_listView.setEmptyView(view);
					}
					if (debt_type.equals("2")) {
						customListViewAdapter = new HomeListAdapter(getActivity(), List_shang);
						home_listView.setAdapter(customListViewAdapter);
					}
				} else if (actionId == 3) {//商转
					List_zhuan.clear();
					List_zhuan.addAll(CommonUtils.toObjectList(((JSONArray) value), HomeListViewInfo.class));
					if (List_zhuan.isEmpty() && home_listView.getEmptyView() == null) {
						View view = this.inflater.inflate( R.layout.null_data, null);
						((ViewGroup) home_listView.getParent()).addView(view);
						home_listView.setEmptyView(view);
					}
					if (debt_type.equals("3")) {
						customListViewAdapter = new HomeListAdapter(getActivity(), List_zhuan);
						home_listView.setAdapter(customListViewAdapter);
					}
				}
				// The refresh indicator stays a second longer, without holding up the main thread.
				mPullDownView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullDownView.finishRefresh();
					}
				}, 1000);
			} else if ("2".equals(flashType)) {
				// Load-more appends to the list of the tab the request was for; the current adapter
				// holds the selected tab's list.
				if (actionId == 1) {
					List_zhui.addAll(CommonUtils.toObjectList((JSONArray) value, HomeListViewInfo.class));
				} else if (actionId == 2) {
					List_shang.addAll(CommonUtils.toObjectList((JSONArray) value, HomeListViewInfo.class));
				} else if (actionId == 3) {
					List_zhuan.addAll(CommonUtils.toObjectList((JSONArray) value, HomeListViewInfo.class));
				}
				customListViewAdapter.notifyDataSetChanged();
				mPullDownView.finishLoadMore();
				// After a refresh and two successful load-mores, the tab's page is 3 and its next
				// request sends "3".
				page[actionId]++;
			}
		}else {
			BaseToast.showText(getActivity(), rInfo.getMsg()).show();
			if ("1".equals(flashType)) {
				mPullDownView.finishRefresh();
			} else if ("2".equals(flashType)) {
				mPullDownView.finishLoadMore();
			}
			customListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		// A network failure leaves the lists, page counters and cursor fields unchanged, so the
		// same pull can simply be repeated.
		LoadingDialog.dismiss();
		BaseToast.showText(getActivity(), ErrorMessages.getMessage(error, getActivity())).show();
		if ("1".equals(flashType)) {
			mPullDownView.finishRefresh();
		} else if ("2".equals(flashType)) {
			mPullDownView.finishLoadMore();
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 账号在别处登录或被移除时保存状态
		if (MainActivity.conflict) {
			// At most one flag is written: isConflict when conflict is set, otherwise
			// account_removed if the activity reports the account removed; reaching that check
			// needs getActivity to be a MainActivity for the cast.
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity)getActivity()).isAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}

}

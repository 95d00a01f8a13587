/*
 * Shows the home tab: an ad image carousel, a rotating strip of the newest published orders, a
 * recommended order list, and red badge counts for the tabs. findViews creates the lists and
 * adapters and then sends four JSON posts. Each post is tagged with an action id (0 list, 1
 * images, 2 counts, 3 newest orders), and onSuccess switches on that id to fill the matching list
 * and view. Clicks on the list, a carousel image or an order in the strip open
 * CustomWebViewActivity with a URL that carries the current user's id and token. The title and
 * category buttons start the search, help and publish screens, and the newest-orders post is sent
 * again on each tab change.
 */
package com.app.rrzclient.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.HomeListAdapter;
import com.app.rrzclient.activity.Activity_Help;
import com.app.rrzclient.activity.Activity_Me_PublishOrder;
import com.app.rrzclient.activity.Activity_Publish_Demo;
import com.app.rrzclient.activity.CustomWebViewActivity;
import com.app.rrzclient.activity.SearchActivity;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseFragment;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.HomeImageViewInfo;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.callback.HomeClickListener;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.MyListView;
import com.app.rrzclient.view.SlideShowView;
import com.app.rrzclient.view.SlideShowView_View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, carousel and network callback; the RequestListener methods receive the
 * replies to all four posts.
 */
public class HomeFragment extends BaseFragment implements OnItemClickListener , HomeClickListener, RequestManager.RequestListener {

	/**
	 * Kept from onCreateView so that onSuccess can inflate the empty-data view later.
	 */
	private LayoutInflater inflater;
	/**
	 * Holds the badge counts parsed in onSuccess action 2, where other fragments can read them.
	 */
	private BaseApplication baseApplication = null;
	// 首页slideShowView_top上面显示的数据
	private List<HomeListViewInfo> orderList = null;
	/**
	 * Backing list of the recommended orders; the adapter holds this same list object, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<HomeListViewInfo> listViewList = null;
	private HomeListAdapter customListViewAdapter = null;

	// 主页数据 上半部分
	private SlideShowView  slideShowView = null;
	private SlideShowView_View  slideShowView_view = null;
	/**
	 * Carousel entries: getPath gives the image shown and getUri the page opened on click, so
	 * index i means the same entry in both.
	 */
	private List<HomeImageViewInfo> picArr = null;
	/**
	 * Container of the newest-orders strip; it is hidden when action 3 returns no orders.
	 */
	private RelativeLayout rl_home_publish = null;

	/**
	 * View ids from this fragment's layout; onClick switches on several of them.
	 */
	public int[] ids = new int[] { R.id.tv_titlebar_left,
			R.id.tv_titlebar_go,
			R.id.tv_titlebar_title, R.id.tv_titlebar_right, R.id.home_listView,
			R.id.tv_home_zhui, R.id.tv_home_shang, R.id.tv_home_zhuan,
			R.id.tv_home_orderView_more };

	private MyListView listView;
	
	/**
	 * Sent as last_time in requestData; nothing in this class assigns it again, so it stays empty.
	 */
	private String lastTime="";

	@Override
	public View onCreateView(LayoutInflater inflater, SharedPreferences sp,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.home, null);
		// The application object shares the badge counts with MeFragment, which reads the appoint
		// count for its red dot.
		baseApplication = (BaseApplication) getActivity().getApplication();
		return view;
	}

	@Override
	public void findViews() {
		TextView titleTextView = (TextView) findView(R.id.tv_titlebar_title);
		titleTextView.setText("首页");
		rl_home_publish = (RelativeLayout) findView(R.id.rl_home_publish);

		// 图片轮播图按钮
		slideShowView = (SlideShowView) findView(R.id.home_slideshowView);
		slideShowView.setHomeImgClickListener(this);
		// The lists are created here, before the requests below, because onSuccess fills them in
		// place.
		picArr = new ArrayList<HomeImageViewInfo>();

		// 订单轮播图按钮
		slideShowView_view = (SlideShowView_View) findView(R.id.view_orderView);
		slideShowView_view.setHomeImgClickListener(this);
		orderList = new ArrayList<HomeListViewInfo>();

		// 初始化界面
		listView = (MyListView) findView(R.id.home_listView);
		listView.setOnItemClickListener(this);
		listViewList = new ArrayList<HomeListViewInfo>();
		// The adapter is given listViewList itself, so notifyDataSetChanged after changing that
		// list is enough to refresh the view.
		customListViewAdapter = new HomeListAdapter(getActivity(), listViewList);
		listView.setAdapter(customListViewAdapter);

		// The four posts go out together, and their replies can arrive in any order. onSuccess
		// tells them apart only by the action id passed as the last postJson argument: 1, 2, 0 and
		// 3 here.
		requestImgData();
		requestBubble();
		requestData();
		requestPublishData();
	}

	@Override
	public void initData() {
	}

	@Override
	public void onTabChange() {
		// Only the newest-orders strip is refreshed when the tab is shown again; the carousel,
		// list and counts keep their last values.
		requestPublishData();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();

		// Built in advance for the three publish buttons, which differ only in the type extra (1,
		// 2 or 3); the other cases start their own intents and leave this one unused.
		intent.setClass(context, Activity_Publish_Demo.class);
		switch (v.getId()) {

			// Both the left title text and the go button open search.
			case R.id.tv_titlebar_left:
			case R.id.tv_titlebar_go:
				// 搜索
				startActivity(new Intent(context, SearchActivity.class));
				break;
			case R.id.tv_titlebar_right:
				// 帮助
				startActivity(new Intent(context, Activity_Help.class));
				break;
			case R.id.tv_home_zhui:
				// 追债
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.tv_home_shang:
				// 上门
				intent.putExtra("type", 2);
				startActivity(intent);
				break;
			case R.id.tv_home_zhuan:
				// 转让债权
				intent.putExtra("type", 3);
				startActivity(intent);
				break;
			case R.id.tv_home_orderView_more:
				// 查看已发布的订单
				startActivity(new Intent(context, Activity_Me_PublishOrder.class));
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		//点击列表跳转到相应页面
		if (UserManager.checkLogin(getActivity())) {
			// Reached only when checkLogin passes; the intent is built before the debt type is
			// checked.
			Intent intent = new Intent(getActivity(),
					CustomWebViewActivity.class);
			// debt_type "1" opens only for a user who passes checkLawyer. If that check fails, the
			// tolawyer toast shows only when the user's type is not "1", so a type "1" user sees
			// nothing.
			if("1".equals(listViewList.get(position).getDebt_type())){//追债
				if(UserManager.checkLawyer(getActivity())){
					intent.putExtra("order", listViewList.get(position));
					// Example: debt id 12 and user id 5 give publishedDebtDetailUrl +
					// "debtId=12&userId=5&token=" followed by the token; the base url is joined
					// with no separator.
					final String url = ApiUrls.publishedDebtDetailUrl
							+ "debtId=" + listViewList.get(position).getDebt_id()
							+ "&userId=" + UserManager.getCurrentUser().getId() + "&token=" + UserManager.getCurrentUser().getToken();
					intent.putExtra("url", url);
					// Request code 200 is not read back, because onActivityResult is empty.
					startActivityForResult(intent, 200);
				} else if (!"1".equals(UserManager.getCurrentUser().getType())) {
					BaseToast.showText(getActivity(), R.string.tolawyer).show();
				}

			} else {
				intent.putExtra("order", listViewList.get(position));
				final String url = ApiUrls.publishedDebtDetailUrl
						+ "debtId=" + listViewList.get(position).getDebt_id()
						+ "&userId=" + UserManager.getCurrentUser().getId() + "&token=" + UserManager.getCurrentUser().getToken();
				intent.putExtra("url", url);
				// Only this branch sets fromType 1; the carousel and the order strip send 0.
				intent.putExtra("fromType", 1);
				startActivityForResult(intent, 200);
			}
		}
	}

	@Override
	public void imgClick(int position) {
		//点击图片跳转到相应页面
		Intent intent = new Intent(context, CustomWebViewActivity.class);
		// The stored uri is followed directly by "&token=", so it is joined as if it already holds
		// a query. No login check runs here; the current user's values are used as they are.
		intent.putExtra("url", picArr.get(position).getUri() + "&token="
				+ UserManager.getCurrentUser().getToken() + "&userId="
				+ UserManager.getCurrentUser().getId());
		intent.putExtra("fromType", 0);
		startActivity(intent);
	}

	@Override
	public void orderClick(int position) {
		//首页轮询最新发布
		Intent intent = new Intent(getActivity(), CustomWebViewActivity.class);
		// Unlike onItemClick, this runs no login or lawyer check before opening the detail page.
		intent.putExtra("order", orderList.get(position));
		final String url = ApiUrls.publishedDebtDetailUrl
				+ "debtId=" + orderList.get(position).getDebt_id()
				+ "&userId=" + UserManager.getCurrentUser().getId() + "&token=" + UserManager.getCurrentUser().getToken();
		intent.putExtra("url", url);
		intent.putExtra("fromType", 0);
		startActivityForResult(intent, 200);
	}

	/**
	 * 获取主页包含数据
	 */
	private void requestData(){
		JSONObject jsonObject = new JSONObject();
		try {
			// Body for action 0: the fixed last_time, flash_type "1", empty level and debt_type,
			// and page "1".
			jsonObject.put("last_time",lastTime);
			jsonObject.put("flash_type", "1");
			jsonObject.put("level", "");
			jsonObject.put("debt_type", "");
            jsonObject.put("page", "1");
		} catch (JSONException e) {
			// A JSONException here is only logged, and the post still goes out with whatever
			// fields were already put.
			e.printStackTrace();
		}
		postJson(ApiUrls.recommendDebtUrl,jsonObject, HomeFragment.this, false, 10000, 1, 0);
	}

	/**
	 * 获取上方轮询订阅消息的地址
	 */
	private void requestPublishData(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("last_time","");
			jsonObject.put("debt_type", "");
            jsonObject.put("finish_flg", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends finish_flg "0" with an empty last_time and debt_type; the reply, action 3, fills
		// the order strip.
		postJson(ApiUrls.publicPublishDebtListUrl, jsonObject,HomeFragment.this,3);
	}

	/**
	 * 获取上方轮询图片的地址
	 */
	private void requestImgData() {	// 获取广告图
		// Sends an empty body; the reply, action 1, carries the carousel entries under pic_arr.
		postJson(ApiUrls.homeUrl, new JSONObject(), HomeFragment.this,false, 10000, 1, 1);
	}

	/**
	 * 获取Tab标签的接单和预约单的个数
	 */
	private void requestBubble() {
		// Sends an empty body; the reply, action 2, holds appoint_count and recommend_count.
		postJson(ApiUrls.redGetUrl, new JSONObject(), HomeFragment.this, 2);
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(final Object object, ResponseInfo rInfo, String url, int actionId) {
		// The status is compared as the string "200"; any other status goes to the error branch
		// below, whatever the action.
		if("200".equals(rInfo.getStatus())){
			switch (actionId) {
				case 0:
					// Cleared first so that a repeated reply replaces the list rather than adding
					// to it.
					listViewList.clear();
					JSONArray jsonArray = (JSONArray) object;
					listViewList.addAll(CommonUtils.toObjectList(jsonArray, HomeListViewInfo.class));
					if(listViewList.isEmpty()){
						// When the reply has no orders, a null_data view is inflated, added to the
						// list's parent and set as the list's empty view.
						View nullData = inflater.inflate(R.layout.null_data,null);
						((ViewGroup)listView.getParent()).addView(nullData);
						listView.setEmptyView(nullData);
					}
					customListViewAdapter.notifyDataSetChanged();
					break;
				case 1:
					JSONObject jsonObject = (JSONObject) object;
					if (null != picArr) {
						picArr.clear();
					}
					picArr.addAll(CommonUtils.toObjectList(CommonUtils.getJsonArray(jsonObject, "pic_arr"),HomeImageViewInfo.class));
					// Example: three entries give a three-element url array in the same order, so
					// carousel index i maps back to picArr index i in imgClick.
					String[] imageUrls = new String[picArr.size()];
					for (int i = 0; i < picArr.size(); i++) {
						imageUrls[i] = picArr.get(i).getPath();
					}
					slideShowView.setImageUrls(imageUrls);
					break;
				case 2:
					String appoint_count = "";
					String recommend_count = "";
					try {
						JSONObject json= (JSONObject) object;
						// If either count is missing or not numeric, the exception is swallowed. A
						// count that is not a number then sends no broadcast.
						appoint_count = json.getString("appoint_count");
						recommend_count = json.getString("recommend_count");
						int appointCounts = Integer.parseInt(appoint_count);
						// Stored before the broadcasts below; MeFragment reads the appoint count
						// to set its 我的发单 red dot.
						baseApplication.setAppoint_count(appointCounts);
						int recommendCounts = Integer.parseInt(recommend_count);
						baseApplication.setRecommend_count(recommendCounts);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A badge is broadcast only for a count that is a number other than "0": the
					// recommend count goes to tab pos 0 and the appoint count to pos 2. A zero count
					// sends nothing, so this code never clears a badge.
					if(recommend_count.matches("\\d+") && !"0".equals(recommend_count)){
						Intent sendIntent = new Intent();
						sendIntent.setAction("com.rrzclient.action.tabred");
						sendIntent.putExtra("tag",Integer.parseInt(recommend_count));
						sendIntent.putExtra("pos", 0);
						getActivity().sendBroadcast(sendIntent);
					}
					if(appoint_count.matches("\\d+") && !"0".equals(appoint_count)){
						Intent sendIntent = new Intent();
						sendIntent.setAction("com.rrzclient.action.tabred");
						sendIntent.putExtra("tag",Integer.parseInt(appoint_count));
						sendIntent.putExtra("pos", 2);
						getActivity().sendBroadcast(sendIntent);
					}
					break;
				case 3:
					if (null != orderList) {
						orderList.clear();
					}
					JSONArray orderArray = (JSONArray) object;
					// 获取最新的数据
					orderList.addAll(CommonUtils.toObjectList(orderArray, HomeListViewInfo.class));
					// The strip is shown first and hidden again only when the reply is empty.
					rl_home_publish.setVisibility(View.VISIBLE);
					// At most five orders are kept: with eight, orderList becomes a view of the
					// first five. Because the field itself is replaced, orderClick indexes this
					// shorter list.
					if(orderList.size()>5){
						orderList = orderList.subList(0, 5);
					}else {
						if(orderList.isEmpty()){
							rl_home_publish.setVisibility(View.GONE);
						}
					}
					slideShowView_view.setData(orderList);
					break;
			}
		}else{
			switch (actionId) {
				// Action 0 has no break, so after refreshing the list it goes on into the toast
				// logic shared with actions 3 and 1. Action 2 shows nothing on failure.
				case 0:
					customListViewAdapter.notifyDataSetChanged();
				case 3:
				case 1:
					// A reply with code SYS00111 shows no toast; any other code shows the reply's
					// msg.
					if(!"SYS00111".equals(rInfo.getCode())){
						BaseToast.showText(getActivity(), rInfo.getMsg()).show();
					}
					break;
			}
		}
	}
	@Override
	public void onError(VolleyError error, String url, int actionId) {
		// Any network failure shows a toast, the same way for all four action ids.
		BaseToast.showText(getActivity(), ErrorMessages.getMessage(error, getActivity())).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MainActivity.conflict is checked first, so account_removed is saved only when there is
		// no conflict.
		if (MainActivity.conflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).isAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
}

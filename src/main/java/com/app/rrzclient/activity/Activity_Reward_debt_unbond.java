/*
 * Shows a read-only list of UserBean entries handed over in the intent extras under "list", under
 * a fixed title. The whole list arrives at once, so the pull-down view's refresh and load-more
 * callbacks do nothing and its footer is hidden. A null list shows the null_data layout instead.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.adapter.UserListAdapter;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.view.PullDownView;

import java.util.List;

/**
 * 未托管赏金已错过的线索列表
 * 
 */
public class Activity_Reward_debt_unbond extends BaseActivity implements PullDownView.OnPullDownListener{

	private UserListAdapter adapter;
	private ListView listView;
	private List<UserBean> list;
	private PullDownView mPullDownView;

	public int[] ids = { R.id.tv_titlebar_left};

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_lawyerlist);

		init();
	}

	private void init(){
		((TextView)findView(R.id.tv_titlebar_title)).setText("未托管赏金已错过线索");
		Bundle bundle =getIntent().getExtras();
		// Unchecked cast: whatever was stored under "list" is used as a list of UserBean.
		list = (List<UserBean>) bundle.get("list");
		mPullDownView =(PullDownView) findView(R.id.lv_lawyer_list);
		mPullDownView.setOnPullDownListener(this);
		listView = mPullDownView.getListView();
		listView.setDivider(null);
		// The empty view is added to the list's parent because setEmptyView only toggles
		// visibility and does not place the view in the hierarchy.
		if(null==list){
			View noData = LayoutInflater.from(this).inflate(R.layout.null_data,null);
			((ViewGroup)listView.getParent()).addView(noData);
			listView.setEmptyView(noData);
		}else{
			listView.setFocusable(false);
			adapter = new UserListAdapter(this, list);
			listView.setAdapter(adapter);
			// Load-more is finished and the footer hidden at once, since there is no further page
			// to fetch.
			mPullDownView.setAutoLoadMore(true, 1);
			mPullDownView.finishLoadMore();
			mPullDownView.hideFooter();
		}

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left://返回
			super.onBackPressed();
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
	}
}

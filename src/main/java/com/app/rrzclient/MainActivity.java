/*
 * Hosts the three-tab main screen and logs in before any tab is shown. onCreate wires the tab and
 * badge views, registers the badge receiver, and then either restores the saved tab or calls
 * login. login posts auto-login (action id 0) or visitor login (action id 1). On a failed
 * auto-login, onSuccess retries as a visitor; on status "200" it saves the user and opens tab 0.
 * selectTab keeps fragments[] and current in step: it hides every other created fragment, creates
 * a tab's fragment on first use under its TAGS tag, and recolours the tabs. onSaveInstanceState
 * stores current, so a recreated activity skips login.
 */
package com.app.rrzclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseFragment;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.fragment.HomeFragment;
import com.app.rrzclient.fragment.MeFragment;
import com.app.rrzclient.fragment.OrderFragment;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONObject;

/**
 * 主界面：首页、抢单、我的三个标签。先用保存的 token 自动登录(没有 token 或登录失败时以游客登录)，
 * 有了当前用户再加载标签页。
 */
public class MainActivity extends BaseActivity implements RequestManager.RequestListener {

	/** 账号在别处登录 */
	public static boolean conflict = false;
	private boolean accountRemoved = false;

	public int[] ids = { R.id.tv_main_tab0, R.id.tv_main_tab1, R.id.tv_main_tab2 };

	/**
	 * TAGS[i] is the FragmentManager tag of fragments[i], and onCreate finds restored fragments by
	 * these tags, so the order must match selectTab's creation order: 0 home, 1 order, 2 me.
	 */
	private static final String[] TAGS = { "home", "order", "me" };
	private BaseFragment[] fragments = new BaseFragment[3];
	private TextView[] tabs = new TextView[3];
	private TextView[] reds = new TextView[3];
	/**
	 * -1 means no tab is shown yet; because no index equals -1, the first selectTab(0) always goes
	 * ahead.
	 */
	private int current = -1;
	private FragmentManager fm;

	/** 标签红点：pos 为标签位置，tag 为个数 */
	private BroadcastReceiver tabRedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, so a broadcast without "pos" updates the first tab. A
			// count of 0 hides the badge; for example, tag=3 shows "3".
			int pos = intent.getIntExtra("pos", 0);
			int count = intent.getIntExtra("tag", 0);
			reds[pos].setText(String.valueOf(count));
			reds[pos].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		this.fm = fm;
		tabs[0] = (TextView) findView(R.id.tv_main_tab0);
		tabs[1] = (TextView) findView(R.id.tv_main_tab1);
		tabs[2] = (TextView) findView(R.id.tv_main_tab2);
		reds[0] = (TextView) findView(R.id.tv_main_red0);
		reds[1] = (TextView) findView(R.id.tv_main_red1);
		reds[2] = (TextView) findView(R.id.tv_main_red2);

		IntentFilter filter = new IntentFilter("com.rrzclient.action.tabred");
		// From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(tabRedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(tabRedReceiver, filter);
		}

		if (savedInstanceState != null) {
			conflict = savedInstanceState.getBoolean("isConflict", false);
			accountRemoved = savedInstanceState.getBoolean("account_removed", false);
			// 标签页由 FragmentManager 恢复，但 support-v4 r7 不保留隐藏状态，所以只留当前页显示
			current = savedInstanceState.getInt("tab", -1);
			// A saved current of -1 means the activity was saved before any tab appeared, so it
			// falls through to login again.
			if (current >= 0) {
				FragmentTransaction ft = fm.beginTransaction();
				for (int i = 0; i < TAGS.length; i++) {
					fragments[i] = (BaseFragment) fm.findFragmentByTag(TAGS[i]);
					if (i != current && fragments[i] != null) {
						ft.hide(fragments[i]);
					}
				}
				ft.commitAllowingStateLoss();
				colorTabs();
				// Returning here skips login, so no request is sent when the activity is recreated
				// with a tab already chosen.
				return;
			}
		}
		login();
	}

	/**
	 * 有 token 时自动登录，否则游客登录
	 */
	private void login() {
		// Action id 0 marks auto-login, so onSuccess can retry as a visitor when it fails; id 1
		// marks visitor login, whose failure only shows a toast.
		if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
			postJson(ApiUrls.autoLoginUrl, new JSONObject(), this, 0);
		} else {
			postJson(ApiUrls.visitorLoginUrl, new JSONObject(), this, 1);
		}
	}

	public boolean isAccountRemoved() {
		return accountRemoved;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_main_tab0:
				selectTab(0);
				break;
			case R.id.tv_main_tab1:
				selectTab(1);
				break;
			case R.id.tv_main_tab2:
				selectTab(2);
				break;
		}
	}

	/**
	 * 显示第 index 个标签页；第一次显示时创建，之后再切换回来时调用 onTabChange
	 */
	private void selectTab(int index) {
		// Tapping the tab already shown does nothing, so onTabChange is not fired for it.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i != index && fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		// created is true only when the fragment is added in this transaction; only an existing
		// fragment gets onTabChange, and only after current is updated.
		boolean created = fragments[index] == null;
		if (created) {
			if (index == 0) {
				fragments[index] = new HomeFragment();
			} else if (index == 1) {
				fragments[index] = new OrderFragment();
			} else {
				fragments[index] = new MeFragment();
			}
			ft.add(R.id.fl_main_content, fragments[index], TAGS[index]);
		} else {
			ft.show(fragments[index]);
		}
		// commitAllowingStateLoss lets the switch run even after onSaveInstanceState, for example
		// when a login reply arrives while the activity is in the background.
		ft.commitAllowingStateLoss();
		current = index;
		colorTabs();
		if (!created) {
			fragments[index].onTabChange();
		}
	}

	private void colorTabs() {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == current ? R.color.primary : R.color.text_grey));
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object value, ResponseInfo rInfo, String url, int actionId) {
		// On "200" the reply body is parsed as the current user and saved before the home tab is
		// created.
		if ("200".equals(rInfo.getStatus())) {
			UserBean user = CommonUtils.parseObject(value, UserBean.class);
			UserManager.saveUser(user);
			selectTab(0);
		} else if (actionId == 0) {
			// token 失效，改为游客登录
			postJson(ApiUrls.visitorLoginUrl, new JSONObject(), this, 1);
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		// Every network error is shown. The home tab opens only if a user id is still stored;
		// otherwise the screen stays without tabs.
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
		// 网络不通时用上次保存的用户打开
		if (!TextUtils.isEmpty(UserManager.getInstance().getId())) {
			selectTab(0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// current is always saved, -1 included. conflict is checked first, so account_removed is
		// not written when conflict is true.
		outState.putInt("tab", current);
		if (conflict) {
			outState.putBoolean("isConflict", true);
		} else if (accountRemoved) {
			outState.putBoolean("account_removed", true);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(tabRedReceiver);
		super.onDestroy();
	}
}

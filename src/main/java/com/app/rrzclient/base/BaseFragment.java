/*
 * Base for tab fragments that mirrors BaseActivity. The framework onCreateView records the hosting
 * activity as context and lets the subclass build its root view with the "rrzclient" preferences.
 * It then binds the public ids array to this fragment's click handlers and calls findViews.
 * Lookups run against that stored root, so findView works only after onCreateView has stored it.
 */
package com.app.rrzclient.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.rrzclient.net.RequestManager;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 三个标签页的基类：onCreateView(inflater, sp, b) 建视图，绑定 ids 的点击，再调 findViews()。
 * initData() 由子类自己调用；标签切换时宿主调用 onTabChange()。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected Context context;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// context is set before the subclass callback, so the subclass can already use it while
		// inflating.
		context = getActivity();
		rootView = onCreateView(inflater,
				getActivity().getSharedPreferences("rrzclient", Context.MODE_PRIVATE), savedInstanceState);
		// The root is stored first because bindIds and findViews both search it, and
		// rootView.findViewById sees only views inside this fragment's layout.
		bindIds();
		findViews();
		return rootView;
	}

	public abstract View onCreateView(LayoutInflater inflater, SharedPreferences sp, Bundle savedInstanceState);

	public abstract void findViews();

	public abstract void initData();

	public abstract void onTabChange();

	/** 读取子类的 public int[] ids，布局里没有的 id 跳过 */
	private void bindIds() {
		int[] ids;
		try {
			Field field = getClass().getField("ids");
			ids = (int[]) field.get(this);
		} catch (Exception e) {
			return;
		}
		// If the subclass returns a null view there is nothing to search, so binding is skipped.
		if (ids == null || rootView == null) {
			return;
		}
		for (int id : ids) {
			View v = rootView.findViewById(id);
			if (v instanceof AdapterView) {
				((AdapterView<?>) v).setOnItemClickListener(this);
			} else if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	/**
	 * Throws NullPointerException if called before onCreateView has stored the root.
	 */
	public View findView(int id) {
		return rootView.findViewById(id);
	}

	public View findView(View parent, int id) {
		return parent.findViewById(id);
	}

	/**
	 * getActivity() must be non-null here, so call this only while the fragment is attached.
	 */
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	public void postJson(String url, JSONObject params, RequestManager.RequestListener l, int actionId) {
		RequestManager.getInstance().request(url, params, l, actionId);
	}

	public void postJson(String url, JSONObject params, RequestManager.RequestListener l,
			boolean shouldCache, int timeoutMs, int retryTimes, int actionId) {
		RequestManager.getInstance().requestWithCache(url, params, l, shouldCache, timeoutMs, retryTimes, actionId);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}

/*
 * Base for the app's activities. The framework onCreate runs the subclass's three-argument
 * onCreate with the "rrzclient" private preferences and the support FragmentManager. It then wires
 * the views listed in the subclass's public ids array to this activity's onClick or onItemClick.
 * It also offers shortcuts for view lookup, explicit activity starts and JSON posts through the
 * RequestManager singleton.
 */
package com.app.rrzclient.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.app.rrzclient.net.RequestManager;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有界面的基类。子类在 onCreate(sp, fm, savedInstanceState) 里 setContentView，
 * 公开字段 ids 里的控件随后自动绑定点击(列表控件绑定条目点击)。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 后台任务 */
	protected ExecutorService threadPoolManager = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreate(getSharedPreferences("rrzclient", Context.MODE_PRIVATE),
				getSupportFragmentManager(), savedInstanceState);
		// Binding must run after the subclass onCreate, because findViewById finds nothing until
		// the subclass has set its content view; any id looked up earlier would be skipped.
		bindIds();
	}

	public abstract void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState);

	/** 读取子类的 public int[] ids，布局里没有的 id 跳过 */
	private void bindIds() {
		int[] ids;
		try {
			// getField sees only public fields, inherited ones included. A missing field, or one
			// that is not an int[], throws and is caught below, so binding is skipped without any
			// error.
			Field field = getClass().getField("ids");
			ids = (int[]) field.get(this);
		} catch (Exception e) {
			return;
		}
		if (ids == null) {
			return;
		}
		for (int id : ids) {
			View v = findViewById(id);
			// An AdapterView gets the item listener instead, since AdapterView throws if
			// setOnClickListener is called on it. A duplicated id just sets the same listener
			// again.
			if (v instanceof AdapterView) {
				((AdapterView<?>) v).setOnItemClickListener(this);
			} else if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public View findView(View parent, int id) {
		return parent.findViewById(id);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void postJson(String url, JSONObject params, RequestManager.RequestListener l, int actionId) {
		RequestManager.getInstance().request(url, params, l, actionId);
	}

	/**
	 * Same route as the short overload, but the caching flag, timeout and retry count are passed
	 * to requestWithCache unchanged.
	 */
	public void postJson(String url, JSONObject params, RequestManager.RequestListener l,
			boolean shouldCache, int timeoutMs, int retryTimes, int actionId) {
		RequestManager.getInstance().requestWithCache(url, params, l, shouldCache, timeoutMs, retryTimes, actionId);
	}

	/**
	 * Both handlers are empty defaults, so a subclass overrides only the callback that its ids
	 * need.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}

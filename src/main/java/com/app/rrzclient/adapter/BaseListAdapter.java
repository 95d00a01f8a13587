/*
 * Base adapter that holds a context and a list of items and supplies the count, item lookup and
 * ids; subclasses only build the row views.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView的Adapter基类。
 *
 */
public abstract class BaseListAdapter<T, Q> extends BaseAdapter {
	/**
	 * Context
	 */
	public Context context;
	/**
	 * List（ItemBean）
	 */
	public List<T> items;

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}


	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks getItem for a row.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position in the list.
		return position;
	}
}

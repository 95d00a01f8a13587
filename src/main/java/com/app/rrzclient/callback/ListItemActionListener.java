/*
 * Two callbacks for row buttons; the implementer finds the row from the position it is given.
 */
package com.app.rrzclient.callback;

/**
 * 列表行按钮的回调，只报告行的位置。
 */
public interface ListItemActionListener {
	void onDeal(int position);

	void onContact(int position);
}

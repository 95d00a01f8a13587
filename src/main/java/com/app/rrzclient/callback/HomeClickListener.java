/*
 * Callback with one method for each kind of tapped element, each given the position of the tapped
 * item.
 */
package com.app.rrzclient.callback;

/**
 * 首页轮播点击：imgClick 为轮播图，orderClick 为“最新发布”的订单。
 */
public interface HomeClickListener {
	void imgClick(int position);

	void orderClick(int position);
}

/*
 * Shows each order as one text row in a fading ViewFlipper, built from the order's type name,
 * amount, city and creation time. setData stops flipping and removes the old rows before adding
 * new ones, so it can be called on every reload, and it restarts flipping only for two or more
 * orders. A tap reports the row's index in the list passed to setData.
 */
package com.app.rrzclient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.rrzclient.R;
import com.app.rrzclient.adapter.HomeListAdapter;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.callback.HomeClickListener;
import com.app.rrzclient.utils.CommonUtils;

import java.util.List;

/**
 * 首页"最新发布"的订单轮播: 每 3 秒换一条, 点击回调 orderClick(下标)。
 */
public class SlideShowView_View extends ViewFlipper {

	private HomeClickListener listener;

	public SlideShowView_View(Context context) {
		this(context, null);
	}

	public SlideShowView_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		setInAnimation(context, android.R.anim.fade_in);
		setOutAnimation(context, android.R.anim.fade_out);
	}

	public void setHomeImgClickListener(HomeClickListener listener) {
		this.listener = listener;
	}

	public void setData(List<HomeListViewInfo> orders) {
		stopFlipping();
		removeAllViews();
		for (int i = 0; i < orders.size(); i++) {
			// Each listener captures its own final copy of the index, since the loop variable
			// can't be captured.
			final int position = i;
			HomeListViewInfo order = orders.get(i);
			TextView tv = new TextView(getContext());
			// Two spaces separate the amount, city and time. The single-line and END ellipsize
			// settings below cut a long row with an ellipsis instead of wrapping it.
			tv.setText("[" + HomeListAdapter.typeName(order.getDebt_type()) + "] 债权金额" + CommonUtils.nullToEmpty(order.getDebt_price()) + "元  "
					+ CommonUtils.nullToEmpty(order.getDebt_city()) + "  " + CommonUtils.nullToEmpty(order.getDebt_create_time()));
			tv.setTextSize(14);
			tv.setTextColor(getResources().getColor(R.color.text_dark));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.orderClick(position);
					}
				}
			});
			addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// With one order, or none, the row stays still.
		if (orders.size() > 1) {
			startFlipping();
		}
	}
}

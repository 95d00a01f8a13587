/*
 * Binds PaymentBean rows into item_payment as labelled text. Each value is concatenated as is, so
 * a null getter shows the word "null" after its label.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.PaymentBean;

import java.util.List;

/**
 * 申报回款记录：回款日期、金额、收款人、付款人。
 */
public class PaymentListAdapter extends BaseListAdapter<PaymentBean, ListView> {

	public PaymentListAdapter(Context context, List<PaymentBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_payment, null);
		}
		// The bean comes from the list the adapter was built with, at the row's position.
		PaymentBean paymentBean = items.get(position);
		TextView tv_payment_date = ViewHolder.get(convertView, R.id.tv_payment_date);
		TextView tv_payment_amount = ViewHolder.get(convertView, R.id.tv_payment_amount);
		TextView tv_payment_receive_name = ViewHolder.get(convertView, R.id.tv_payment_receive_name);
		TextView tv_payment_pay_name = ViewHolder.get(convertView, R.id.tv_payment_pay_name);
		tv_payment_date.setText("回款日期:" + paymentBean.getReceive_date());
		tv_payment_amount.setText("回款金额:" + paymentBean.getReceive_amount() + "元");
		tv_payment_receive_name.setText("收款人:" + paymentBean.getReceive_name());
		tv_payment_pay_name.setText("付款人:" + paymentBean.getPay_name());
		return convertView;
	}
}

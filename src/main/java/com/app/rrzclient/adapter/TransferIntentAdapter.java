/*
 * Binds each TransferBean to a purchase-intent row showing nickname, contact person, phone, area,
 * intent text and avatar. The row's deal button is routed to a ListItemActionListener, which
 * receives only the row position, so the caller resolves the bean itself.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.TransferBean;
import com.app.rrzclient.callback.ListItemActionListener;
import com.app.rrzclient.utils.ImageLoaderUtil;

import java.util.List;

public class TransferIntentAdapter extends BaseListAdapter<TransferBean, ListView> {
	/**
	 * Set through setDealListener; every click of a row's deal button calls it.
	 */
	private ListItemActionListener dealListener;

	public void setDealListener(ListItemActionListener onDealListener) {
		this.dealListener = onDealListener;
	}

	public TransferIntentAdapter(Context context, List<TransferBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_intentlist, null);
		}
		TransferBean transferBean = items.get(position);
		TextView tv_intentlist_name = ViewHolder.get(convertView, R.id.tv_intentlist_name);
		TextView tv_intentlist_area = ViewHolder.get(convertView, R.id.tv_intentlist_area);
		TextView tv_intentlist_reason = ViewHolder.get(convertView, R.id.tv_intentlist_reason);
		TextView tv_intentlist_phone = ViewHolder.get(convertView, R.id.tv_intentlist_phone);
		TextView tv_intentlist_transfer_contact = ViewHolder.get(convertView, R.id.tv_intentlist_transfer_contact);
		ImageView iv_intentlist = ViewHolder.get(convertView, R.id.iv_intentlist);
		Button btn_intentlist_deal = ViewHolder.get(convertView, R.id.btn_intentlist_deal);
		// The position is written to the tag on each bind so a recycled button reports its current
		// row. onDeal gets that index, not the bean.
		btn_intentlist_deal.setTag(position);
		btn_intentlist_deal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(String.valueOf(v.getTag()));
				dealListener.onDeal(pos);
			}
		});
		tv_intentlist_name.setText(transferBean.getNick());
		tv_intentlist_phone.setText("联系方式:" + transferBean.getTransfer_telephone());
		tv_intentlist_transfer_contact.setText("联系人:" + transferBean.getTransfer_contact());
		// Same area rule as the lawyer list: equal province and city collapse to city-district,
		// otherwise the text is province-city-district.
		if (transferBean.getProvince().equals(transferBean.getCity())) {
			tv_intentlist_area.setText(transferBean.getCity() + "-" + transferBean.getDistrict());
		} else {
			tv_intentlist_area.setText(transferBean.getProvince() + "-" + transferBean.getCity() + "-"
					+ transferBean.getDistrict());
		}
		tv_intentlist_reason.setText("购买意向:" + transferBean.getTransfer_content());
		// The avatar is loaded into the row through the shared ImageLoaderUtil loader and display
		// options.
		ImageLoaderUtil.imageLoader.displayImage(transferBean.getFace_uri(), iv_intentlist,
				ImageLoaderUtil.displayOptions);
		return convertView;
	}
}

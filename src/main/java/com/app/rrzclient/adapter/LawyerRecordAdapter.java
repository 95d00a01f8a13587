/*
 * Binds LawyerInfo rows into item_lawyer_record: name, firm, requested commission ratio, bond
 * amount, reason and avatar. The deal and contact buttons pass the row position to the
 * ListItemActionListener given through setLawyerDealListener, calling onDeal or onContact.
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
import com.app.rrzclient.bean.LawyerInfo;
import com.app.rrzclient.callback.ListItemActionListener;
import com.app.rrzclient.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 抢单律师列表：律师的要求(佣金比例、托管佣金、理由)，委托与联系按钮把行的位置报给监听者。
 */
public class LawyerRecordAdapter extends BaseListAdapter<LawyerInfo, ListView> {
	/**
	 * This must be set before any button is tapped, because the click handlers call it directly.
	 */
	private ListItemActionListener lawyerDealListener;

	public void setLawyerDealListener(ListItemActionListener onLawyerDealListener) {
		this.lawyerDealListener = onLawyerDealListener;
	}

	public LawyerRecordAdapter(Context context, List<LawyerInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lawyer_record, null);
		}
		LawyerInfo lawyerInfo = items.get(position);
		ImageView iv_lawyer_record = ViewHolder.get(convertView, R.id.iv_lawyer_record);
		TextView tv_lawyer_record_name = ViewHolder.get(convertView, R.id.tv_lawyer_record_name);
		TextView tv_lawyer_record_firm = ViewHolder.get(convertView, R.id.tv_lawyer_record_firm);
		TextView tv_lawyer_record_ratio = ViewHolder.get(convertView, R.id.tv_lawyer_record_ratio);
		TextView tv_lawyer_record_bond = ViewHolder.get(convertView, R.id.tv_lawyer_record_bond);
		TextView tv_lawyer_record_reason = ViewHolder.get(convertView, R.id.tv_lawyer_record_reason);
		Button btn_lawyer_record_deal = ViewHolder.get(convertView, R.id.btn_lawyer_record_deal);
		Button btn_lawyer_record_contact = ViewHolder.get(convertView, R.id.btn_lawyer_record_contact);
		tv_lawyer_record_name.setText(lawyerInfo.getUser_name());
		tv_lawyer_record_firm.setText(lawyerInfo.getLaw_firm());
		// The ratio and bond strings are shown as given, with "%" and "元" appended.
		tv_lawyer_record_ratio.setText("要求佣金比例:" + lawyerInfo.getLawyer_commission_ratio() + "%");
		tv_lawyer_record_bond.setText("要求托管佣金:" + lawyerInfo.getLawyer_bond_ratio() + "元");
		tv_lawyer_record_reason.setText("抢单理由:" + lawyerInfo.getLawyer_reason());
		// The avatar is loaded from face_uri by ImageLoader using the shared display options.
		ImageLoaderUtil.imageLoader.displayImage(lawyerInfo.getFace_uri(), iv_lawyer_record,
				ImageLoaderUtil.displayOptions);
		// 按钮的 tag 为行的位置，复用的行报告的是它当前显示的那一项
		btn_lawyer_record_deal.setTag(position);
		// A new listener is attached on every bind. It reads the tag when clicked, not the
		// position from bind time, so it always reports the latest value.
		btn_lawyer_record_deal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag always holds an Integer set just above, so the cast and unboxing hold.
				lawyerDealListener.onDeal((Integer) v.getTag());
			}
		});
		btn_lawyer_record_contact.setTag(position);
		btn_lawyer_record_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lawyerDealListener.onContact((Integer) v.getTag());
			}
		});
		return convertView;
	}
}

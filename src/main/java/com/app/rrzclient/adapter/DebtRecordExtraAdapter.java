/*
 * Builds rows for a list of DebtRecordBean from a second row layout and hooks their action buttons
 * to a DebtActionListener. getView sets the text fields, parses record_status and adds buttons
 * through addActionButton: a contact button first, then make-contract or check-contract, then an
 * optional third button chosen by status. Each button carries its row position as a tag, which its
 * click handler turns back into an index into items. The listener must be set through
 * setDebtRecordListener before clicks arrive.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.DebtRecordBean;
import com.app.rrzclient.callback.DebtActionListener;
import com.app.rrzclient.utils.DisplayUtil;

import java.util.List;

public class DebtRecordExtraAdapter extends BaseListAdapter<DebtRecordBean, ListView> {

	private DebtActionListener debtRecordListener;

	public void setDebtRecordListener(DebtActionListener onDebtRecordListener) {
		this.debtRecordListener = onDebtRecordListener;
	}

	public DebtRecordExtraAdapter(Context context, List<DebtRecordBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no view is recycled; all text and buttons are set again below for
			// reused views.
			convertView = View.inflate(context, R.layout.activity_debtrecord_listitem_zhui, null);
		}
		DebtRecordBean drbean = items.get(position);
		TextView tv_clue_type = ViewHolder.get(convertView, R.id.tv_clue_type);
		TextView tv_property_value = ViewHolder.get(convertView, R.id.tv_property_value);
		TextView tv_clue_simple_content = ViewHolder.get(convertView, R.id.tv_clue_simple_content);
		TextView tv_clue_bond_amount = ViewHolder.get(convertView, R.id.tv_clue_bond_amount);
		TextView tv_clue_comission_ratio = ViewHolder.get(convertView, R.id.tv_clue_comission_ratio);
		TextView tv_clue_amount = ViewHolder.get(convertView, R.id.tv_clue_amount);
		TextView tv_clue_pay_amount = ViewHolder.get(convertView, R.id.tv_clue_pay_amount);
		tv_clue_comission_ratio.setText("要求赏金比例:" + drbean.getClue_comission_ratio() + "%");
		tv_clue_bond_amount.setText("要求托管赏金:" + drbean.getClue_bond_amount() + "元");
		tv_clue_type.setText("财产类别:" + drbean.getClue_type());
		tv_property_value.setText(drbean.getProperty_value() + "元");
		tv_clue_simple_content.setText("概要信息:" + drbean.getClue_simple_content());
		tv_clue_amount.setText("已确定执行金额:" + drbean.getClue_amount() + "元");
		tv_clue_pay_amount.setText("已支付赏金:" + drbean.getClue_pay_amount() + "元");
		LinearLayout btnLayout = ViewHolder.get(convertView, R.id.btnLayout);
		// Drops the buttons left by the previous row bound to this view before new ones are added.
		btnLayout.removeAllViews();
		// Stays -1 when record_status is not an integer, which leads to the contact and
		// check-contract buttons only.
		int record_status = -1;
		try {
			record_status = Integer.parseInt(drbean.getRecord_status());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		addActionButton(btnLayout, R.drawable.btn_contact_receive, position, false);
		// Example: status 1 gives contact plus make-contract. Status 2 gives contact,
		// check-contract and deal-account. Status 3 gives contact, check-contract and evaluation.
		// Any other value stops after check-contract.
		if (record_status == 1) {
			addActionButton(btnLayout, R.drawable.btn_make_contract, position, true);
		} else {
			addActionButton(btnLayout, R.drawable.btn_check_contract, position, true);
		}

		if (record_status == 2) {
			addActionButton(btnLayout, R.drawable.btn_deal_acount, position, true);
		} else if (record_status == 3) {
			addActionButton(btnLayout, R.drawable.btn_contact_evaluation, position, true);
		}

		return convertView;
	}

	/**
	 * Adds one button 32 dp high and a third of the screen width minus 40 dp, less 6 dp, wide. A
	 * 1-by-18 dp divider goes before it when isAddDivder is true.
	 */
	private void addActionButton(LinearLayout layout, int selectorId_background, int position, boolean isAddDivder) {
		if (isAddDivder) {
			ImageView imageView = new ImageView(context);
			LayoutParams lp_imageview = new LayoutParams(DisplayUtil.dp2px(context, 1), DisplayUtil.dp2px(context, 18));
			lp_imageview.width = DisplayUtil.dp2px(context, 1);
			lp_imageview.height = DisplayUtil.dp2px(context, 18);
			imageView.setLayoutParams(lp_imageview);
			imageView.setBackgroundResource(R.drawable.divider_debt_record);
			layout.addView(imageView);
		}
		// 每行三个按钮平分可用宽度
		int layoutWidth = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(context, 40);
		int perWidth = layoutWidth / 3 - DisplayUtil.dp2px(context, 6);
		Button button = new Button(context);
		// The row position is stored here and parsed back on click, so the handler looks up
		// whichever bean sits at that index in items when clicked.
		button.setTag(position);
		LayoutParams layoutParams = new LayoutParams(perWidth, DisplayUtil.dp2px(context, 32));
		layoutParams.width = perWidth;
		layoutParams.height = DisplayUtil.dp2px(context, 32);
		button.setLayoutParams(layoutParams);
		button.setBackgroundResource(selectorId_background);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(String.valueOf(v.getTag()));
				// The drawable id passed in picks the listener call. Deal-account hands over the
				// whole bean, while the others pass ids or amounts.
				switch (selectorId_background) {
				case R.drawable.btn_payment:
					debtRecordListener.onPayment(items.get(pos).getRecord_id(), items.get(pos).getClue_pay_amount());
					break;
				case R.drawable.btn_contact_receive:
					debtRecordListener.onContact(items.get(pos).getUser_id());
					break;
				case R.drawable.btn_contact_evaluation:
					debtRecordListener.onEvaluation(items.get(pos).getRecord_id());
					break;
				case R.drawable.btn_check_contract:
					debtRecordListener.onCheck_contract(items.get(pos).getRecord_id());
					break;
				case R.drawable.btn_deal_acount:
					debtRecordListener.onDeal_acount(items.get(pos));
					break;
				case R.drawable.btn_make_contract:
					debtRecordListener.onMake_contract(items.get(pos).getRecord_id(), items.get(pos)
							.getClue_comission_ratio(), items.get(pos).getClue_bond_amount());
					break;
				}
			}
		});
		layout.addView(button);
	}
}

/*
 * Renders each DebtRecordBean as a list row and wires its buttons to a DebtActionListener. getView
 * fills the text fields, then parses record_status, clue_amount and pay_time from strings. Those
 * values decide which modify buttons show and which action buttons addActionButton builds into
 * btnLayout. Each button stores its row position as a tag, and its click handler reads it back to
 * find the bean in items. setDebtRecordListener must be called before any button is clicked, since
 * every handler calls the listener directly.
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

public class DebtRecordAdapter extends BaseListAdapter<DebtRecordBean, ListView> {

	private DebtActionListener debtRecordListener;

	public void setDebtRecordListener(DebtActionListener onDebtRecordListener) {
		this.debtRecordListener = onDebtRecordListener;
	}

	public DebtRecordAdapter(Context context, List<DebtRecordBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated only when no recycled view is given. A reused view keeps whatever
		// the previous row left in it, so every text and visibility below is set on each call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_debtrecord_listitem, null);
		}
		DebtRecordBean drbean = items.get(position);
		TextView tv_clue_type = ViewHolder.get(convertView, R.id.tv_clue_type);
		TextView tv_property_value = ViewHolder.get(convertView, R.id.tv_property_value);
		TextView tv_clue_simple_content = ViewHolder.get(convertView, R.id.tv_clue_simple_content);
		TextView tv_clue_bond_amount = ViewHolder.get(convertView, R.id.tv_clue_bond_amount);
		TextView tv_clue_comission_ratio = ViewHolder.get(convertView, R.id.tv_clue_comission_ratio);
		Button btn_modify_comission_ratio = ViewHolder.get(convertView, R.id.btn_modify_comission_ratio);
		Button btn_modify_bond_amount = ViewHolder.get(convertView, R.id.btn_modify_bond_amount);
		TextView tv_clue_amount = ViewHolder.get(convertView, R.id.tv_clue_amount);
		TextView tv_clue_pay_amount = ViewHolder.get(convertView, R.id.tv_clue_pay_amount);
		// The position is written on every bind so a recycled button reports the row it now shows.
		// The click handler parses it back from the tag's string form.
		btn_modify_comission_ratio.setTag(position);
		btn_modify_comission_ratio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(String.valueOf(v.getTag()));
				debtRecordListener.onChangeComission(items.get(pos).getRecord_id(), items.get(pos)
						.getClue_comission_ratio(), items.get(pos).getClue_bond_amount());
			}
		});
		btn_modify_bond_amount.setTag(position);
		btn_modify_bond_amount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(String.valueOf(v.getTag()));
				debtRecordListener.onChangeComission(items.get(pos).getRecord_id(), items.get(pos)
						.getClue_comission_ratio(), items.get(pos).getClue_bond_amount());
			}
		});
		tv_clue_comission_ratio.setText("要求赏金比例:" + drbean.getClue_comission_ratio() + "%");
		tv_clue_bond_amount.setText("要求托管赏金:" + drbean.getClue_bond_amount() + "元");
		tv_clue_type.setText("财产类别:" + drbean.getClue_type());
		tv_property_value.setText(drbean.getProperty_value() + "元");
		tv_clue_simple_content.setText("概要信息:" + drbean.getClue_simple_content());
		tv_clue_amount.setText("已确定执行金额:" + drbean.getClue_amount() + "元");
		tv_clue_pay_amount.setText("已支付赏金:" + drbean.getClue_pay_amount() + "元");

		LinearLayout btnLayout = ViewHolder.get(convertView, R.id.btnLayout);
		// Clears the action buttons added for whichever row last used this view; without it,
		// buttons would pile up on each rebind.
		btnLayout.removeAllViews();
		addActionButton(btnLayout, R.drawable.btn_contact, position, false);
		// Stays -1 when record_status is not an integer. That value falls into the else branches
		// below, so the modify buttons are hidden and a check-contract button is added.
		int record_status = -1;
		try {
			record_status = Integer.parseInt(drbean.getRecord_status());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Example: status 1 shows the two modify buttons and only the contact button. Status 4
		// hides them and adds a divider and make-contract. Status 2 or 3 adds check-contract
		// before the extra button further down.
		if (record_status == 1) {
			btn_modify_comission_ratio.setVisibility(View.VISIBLE); // 修改比例按钮可见
			btn_modify_bond_amount.setVisibility(View.VISIBLE); // 修改金额按钮可见
		} else {
			btn_modify_comission_ratio.setVisibility(View.GONE); // 修改比例按钮不可见
			btn_modify_bond_amount.setVisibility(View.GONE); // 修改金额按钮不可见
		}
		if (record_status == 4) {
			addActionButton(btnLayout, R.drawable.btn_make_contract, position, true);
		} else if (record_status != 1) {
			addActionButton(btnLayout, R.drawable.btn_check_contract, position, true);
		}

		// Both values stay -1 on a parse failure, so a bad amount or pay time keeps the
		// confirm-collection button from appearing.
		double clue_amount = -1;
		try {
			clue_amount = Double.parseDouble(drbean.getClue_amount());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		long pay_time = -1;
		try {
			pay_time = Long.parseLong(drbean.getPay_time());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (record_status == 2) {
			// Confirm-collection appears only in status 2 when both the amount and the pay time
			// parsed to positive numbers; for example, an amount of "0" yields no button.
			if (clue_amount > 0 && pay_time > 0)
				addActionButton(btnLayout, R.drawable.btn_confirm_collection, position, true);
		} else if (record_status == 3) {
			addActionButton(btnLayout, R.drawable.btn_contact_evaluation, position, true);
		}

		return convertView;
	}

	/**
	 * Appends one action button, preceded by a 1-by-18 dp divider when isAddDivder is true, so the
	 * first button in a row gets none. The drawable id both styles the button and selects which
	 * listener method its click calls.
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
		// Width is a third of the screen width minus 40 dp, less 6 dp. For example, on a 1080 px
		// screen where dp2px gives 120 for 40 and 18 for 6, the width is 960 / 3 − 18 = 302 px.
		int perWidth = layoutWidth / 3 - DisplayUtil.dp2px(context, 6);
		Button button = new Button(context);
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
				// Dispatches on the drawable id captured when the button was built, and reads the
				// bean from items at click time.
				switch (selectorId_background) {
				case R.drawable.btn_contact_evaluation:
					debtRecordListener.onEvaluation(items.get(pos).getRecord_id());
					break;
				case R.drawable.btn_contact:
					debtRecordListener.onContact(items.get(pos).getUser_id());
					break;
				case R.drawable.btn_check_contract:
					debtRecordListener.onCheck_contract(items.get(pos).getRecord_id());
					break;
				case R.drawable.btn_make_contract:
					debtRecordListener.onMake_contract(items.get(pos).getRecord_id(), items.get(pos)
							.getClue_comission_ratio(), items.get(pos).getClue_bond_amount(), items.get(pos)
							.getClue_special_agreement());
					break;
				case R.drawable.btn_confirm_collection:
					debtRecordListener.onConfirm_Collection(items.get(pos).getRecord_id());
					break;
				}
			}
		});
		layout.addView(button);
	}
}

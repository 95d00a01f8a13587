/*
 * Builds a custom dialog entirely in code: a white vertical layout with title, message, three
 * hidden input groups and a two-button row. Mode methods only switch which input groups are
 * visible and set the single field's input type. Setters fill in text and reveal the title,
 * message and buttons, and the getters read the fields when a button listener runs. Every button
 * click runs its listener and then dismisses the dialog. The constructor leaves the dialog in
 * normal mode.
 */
package com.app.rrzclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.rrzclient.R;

/**
 * 提示框: 先选模式 (normal / inputDialog / passwordDialog / depositDialog / ratioDialog /
 * asInputDialog), 再链式设置标题、内容和按钮, 最后 show()。点任一按钮后对话框关闭。
 */
public class ActionAlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView tv_title;
	private TextView tv_message;
	/**
	 * Row holding the single input field and its unit label; inputDialog, depositDialog and
	 * ratioDialog all show it.
	 */
	private LinearLayout ll_input;
	private EditText et_input;
	private TextView tv_suffix;
	/**
	 * Password field placed straight into the root, not in a row; passwordDialog and depositDialog
	 * show it.
	 */
	private EditText et_password;
	/**
	 * The ratio and bond rows are always shown or hidden together, and only asInputDialog shows
	 * them.
	 */
	private LinearLayout ll_ratio;
	private EditText et_ratio;
	private LinearLayout ll_bond;
	private EditText et_bond;
	private TextView btn_negative;
	private TextView btn_positive;

	public ActionAlertDialog(Context context) {
		this.context = context;
		// Sizes are written in dp and scaled by density. For example, at density 2 the padding is
		// 32 px, the minimum width 560 px and the button height 88 px.
		float d = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * d);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth((int) (280 * d));
		// Bottom padding is 0 because the button row adds its own top padding.
		root.setPadding(pad, pad, pad, 0);

		tv_title = newText(R.id.alert_title, 18, context.getResources().getColor(R.color.text_dark));
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setVisibility(View.GONE);
		root.addView(tv_title);

		tv_message = newText(R.id.alert_message, 15, context.getResources().getColor(R.color.text_grey));
		tv_message.setPadding(0, pad / 2, 0, 0);
		tv_message.setVisibility(View.GONE);
		root.addView(tv_message);

		// 单个输入框 + 单位
		et_input = newEdit(R.id.alert_input);
		// An id of 0 makes newText skip setId, since the suffix view is reached through the field.
		tv_suffix = newText(0, 15, context.getResources().getColor(R.color.text_dark));
		// The label is null, so this row's first child stays an empty TextView.
		ll_input = newRow(null, et_input, tv_suffix);
		root.addView(ll_input);

		// 支付密码
		et_password = newEdit(R.id.alert_password);
		et_password.setHint("请输入支付密码");
		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_password.setVisibility(View.GONE);
		root.addView(et_password, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 赏金比例 + 托管赏金
		et_ratio = newEdit(R.id.alert_ratio);
		et_ratio.setInputType(InputType.TYPE_CLASS_NUMBER);
		// newRow adds label, field and suffix in that order, so child 2 is the suffix view that
		// receives the unit text here.
		ll_ratio = newRow("赏金比例", et_ratio, newText(0, 15, context.getResources().getColor(R.color.text_dark)));
		((TextView) ll_ratio.getChildAt(2)).setText("%");
		root.addView(ll_ratio);
		et_bond = newEdit(R.id.alert_bond);
		et_bond.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ll_bond = newRow("托管赏金", et_bond, newText(0, 15, context.getResources().getColor(R.color.text_dark)));
		((TextView) ll_bond.getChildAt(2)).setText("元");
		root.addView(ll_bond);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setPadding(0, pad, 0, 0);
		btn_negative = newButton(R.id.alert_negative, context.getResources().getColor(R.color.text_grey));
		btn_positive = newButton(R.id.alert_positive, context.getResources().getColor(R.color.primary));
		// Width 0 with weight 1 gives each button half the row. A button left GONE takes no space,
		// so a single visible button fills the row.
		buttons.addView(btn_negative, new LinearLayout.LayoutParams(0, (int) (44 * d), 1));
		buttons.addView(btn_positive, new LinearLayout.LayoutParams(0, (int) (44 * d), 1));
		root.addView(buttons);

		// The dialog is created once and reused; settings made before show() persist across
		// repeated show() calls.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		normal();
	}

	/**
	 * Creates a TextView with the given size in sp and color. An id of 0 means no id is assigned.
	 */
	private TextView newText(int id, int sp, int color) {
		TextView tv = new TextView(context);
		if (id != 0) {
			tv.setId(id);
		}
		tv.setTextSize(sp);
		tv.setTextColor(color);
		return tv;
	}

	/**
	 * Every field gets an id and 15 sp text; callers set the input type themselves.
	 */
	private EditText newEdit(int id) {
		EditText et = new EditText(context);
		et.setId(id);
		et.setTextSize(15);
		return et;
	}

	/**
	 * Builds a horizontal, vertically centred row of label, field and suffix. The field has weight
	 * 1, so it takes all the width the label and suffix leave. The row starts GONE, so only mode()
	 * can show it.
	 */
	private LinearLayout newRow(String label, EditText edit, TextView suffix) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView tv_label = newText(0, 15, context.getResources().getColor(R.color.text_dark));
		if (label != null) {
			tv_label.setText(label);
		}
		row.addView(tv_label);
		row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(suffix);
		row.setVisibility(View.GONE);
		return row;
	}

	/**
	 * Buttons start GONE and become visible only through setButton.
	 */
	private TextView newButton(int id, int color) {
		TextView tv = newText(id, 16, color);
		tv.setGravity(Gravity.CENTER);
		tv.setClickable(true);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/**
	 * Sets the visibility of the three input groups from the flags. It does not touch the title,
	 * message, buttons or the single field's input type.
	 */
	private ActionAlertDialog mode(boolean input, boolean password, boolean twoInputs) {
		ll_input.setVisibility(input ? View.VISIBLE : View.GONE);
		et_password.setVisibility(password ? View.VISIBLE : View.GONE);
		ll_ratio.setVisibility(twoInputs ? View.VISIBLE : View.GONE);
		ll_bond.setVisibility(twoInputs ? View.VISIBLE : View.GONE);
		return this;
	}

	/** 普通提示框: 标题 + 内容 */
	public ActionAlertDialog normal() {
		return mode(false, false, false);
	}

	/** 单个文字输入框 (getInput) */
	public ActionAlertDialog inputDialog() {
		// Multi-line free text in the single field.
		et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		return mode(true, false, false);
	}

	/** 支付密码输入框 (getPassword) */
	public ActionAlertDialog passwordDialog() {
		return mode(false, true, false);
	}

	/** 金额输入框 + 支付密码 (getInput, getPassword) */
	public ActionAlertDialog depositDialog() {
		// The single field accepts decimal numbers, and the password field is shown under it.
		et_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		return mode(true, true, false);
	}

	/** 比例输入框 (getInput) */
	public ActionAlertDialog ratioDialog() {
		// The single field accepts whole numbers only.
		et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
		return mode(true, false, false);
	}

	/** 赏金比例 + 托管赏金两个输入框 (getCommissionRatio, getBondAmount) */
	public ActionAlertDialog asInputDialog() {
		return mode(false, false, true);
	}

	public ActionAlertDialog setTitle(String title) {
		tv_title.setText(title);
		// Empty or null text hides the title, so no blank line is left above the message.
		tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public ActionAlertDialog setMessage(String msg) {
		tv_message.setText(msg);
		// Same rule as the title: empty or null text hides the message.
		tv_message.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return this;
	}

	public ActionAlertDialog setHint(String hint) {
		et_input.setHint(hint);
		return this;
	}

	public ActionAlertDialog setSuffix(String suffix) {
		tv_suffix.setText(suffix);
		return this;
	}

	public ActionAlertDialog setInputValues(String ratio, String bond) {
		et_ratio.setText(ratio);
		et_bond.setText(bond);
		return this;
	}

	public ActionAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		// Empty or null text falls back to the default cancel label, and the button is still
		// shown.
		setButton(btn_negative, TextUtils.isEmpty(text) ? "取消" : text, listener);
		return this;
	}

	public ActionAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		// Empty or null text falls back to the default confirm label, and the button is still
		// shown.
		setButton(btn_positive, TextUtils.isEmpty(text) ? "确定" : text, listener);
		return this;
	}

	/**
	 * Calling this again on the same button replaces its earlier handler, because a view keeps
	 * only one click listener.
	 */
	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener turns the button into a plain close button.
				if (listener != null) {
					listener.onClick(v);
				}
				// The listener runs first, while the dialog is still on screen. It can read the
				// fields through the getters and call show() again only after this dismissal.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public String getInput() {
		// Trimmed, so spaces around the value are dropped; an untouched field gives "".
		return et_input.getText().toString().trim();
	}

	public String getPassword() {
		// Unlike the other getters, this one does not trim, so spaces count as part of the
		// password.
		return et_password.getText().toString();
	}

	public String getCommissionRatio() {
		return et_ratio.getText().toString().trim();
	}

	public String getBondAmount() {
		return et_bond.getText().toString().trim();
	}
}

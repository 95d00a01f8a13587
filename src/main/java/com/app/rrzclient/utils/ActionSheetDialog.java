/*
 * A bottom sheet built in code. builder() must run before any setter or show(), because it creates
 * the dialog and the item container they use. Items sit in a scroll view above a fixed cancel row.
 * Tapping an item dismisses the sheet and reports the item's index. Tapping the cancel row cancels
 * the dialog, so a listener set through setOnCancelListener fires.
 */
package com.app.rrzclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.rrzclient.R;

/**
 * 底部选项菜单: new ActionSheetDialog(ctx).builder().setItems(items, listener).show()。
 * 点某一项回调 onClick(下标) 后关闭, 最下面是"取消"。
 */
public class ActionSheetDialog {

	public interface ItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout ll_items;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a fresh dialog and item container, so setters called before it are lost.
	 */
	public ActionSheetDialog builder() {
		float d = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// The root uses the divider color, which shows through the 1 px gaps between items and the
		// 8 dp gap above the cancel row.
		root.setBackgroundColor(context.getResources().getColor(R.color.divider));

		ScrollView scrollView = new ScrollView(context);
		ll_items = new LinearLayout(context);
		ll_items.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(ll_items);
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		TextView tv_cancel = newItem("取消");
		tv_cancel.setId(R.id.sheet_cancel);
		tv_cancel.setTextColor(context.getResources().getColor(R.color.text_grey));
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() is used rather than dismiss() so the cancel listener is notified.
				dialog.cancel();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * d));
		lp.topMargin = (int) (8 * d);
		root.addView(tv_cancel, lp);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// Pins the window to the bottom edge at full screen width, with height following the
		// content.
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView newItem(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(16);
		tv.setTextColor(context.getResources().getColor(R.color.primary));
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		tv.setClickable(true);
		return tv;
	}

	/**
	 * Needs builder() first, because dialog is null until then.
	 */
	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** "取消"、返回键或点外面关闭时回调 */
	public ActionSheetDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
		return this;
	}

	/**
	 * Items are appended after any already added, so calling it twice lists both sets. The index
	 * passed back is the position in this call's array.
	 */
	public ActionSheetDialog setItems(String[] items, final ItemClickListener listener) {
		float d = context.getResources().getDisplayMetrics().density;
		for (int i = 0; i < items.length; i++) {
			final int which = i;
			TextView tv = newItem(items[i]);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes before calling back. dismiss, unlike cancel, does not trigger the
					// cancel listener for a chosen item.
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(which);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (48 * d));
			// The 1 px gap is in raw pixels, not dp, and shows the divider background as a line.
			lp.bottomMargin = 1;
			ll_items.addView(tv, lp);
		}
		return this;
	}

	public boolean isShowing() {
		// Returns false before builder() has created the dialog.
		return dialog != null && dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}
}

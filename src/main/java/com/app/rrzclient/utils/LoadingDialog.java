/*
 * Holds one static progress dialog: show() replaces any current one, and dismiss() closes it and
 * clears the reference.
 */
package com.app.rrzclient.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * 全局加载对话框: 同一时间只显示一个, dismiss() 关闭当前的那个。
 */
public class LoadingDialog {

	private static ProgressDialog dialog;

	public static void show(Context context) {
		show(context, "");
	}

	public static void show(Context context, String message) {
		// Closing the old dialog first means overlapping requests never stack dialogs, but the
		// first dismiss() then closes the newer one.
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
		// Touching outside does not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so its context is not
		// kept.
		dialog = null;
	}
}

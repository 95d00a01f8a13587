/*
 * Factory for toasts. It uses the short duration unless a duration such as Toast.LENGTH_LONG is
 * passed, and it returns each Toast without displaying it.
 */
package com.app.rrzclient.base;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示；调用方接着调用 show()。
 */
public class BaseToast {

	public static Toast showText(Context context, CharSequence text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static Toast showText(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast showText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}

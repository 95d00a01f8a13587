/*
 * Picks a user message by the class of the Volley error, checking timeout, then no connection,
 * then server error.
 */
package com.app.rrzclient.net;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * 网络请求错误转为提示文字。
 */
public class ErrorMessages {

	public static String getMessage(VolleyError error, Context context) {
		if (error instanceof TimeoutError) {
			return "网络请求超时，请稍后重试";
		} else if (error instanceof NoConnectionError) {
			return "网络连接失败，请检查网络设置";
		} else if (error instanceof ServerError) {
			return "服务器异常，请稍后重试";
		}
		// Any other error type, including a null error, gets the generic message, because
		// instanceof is false for null.
		return "网络异常，请稍后重试";
	}
}

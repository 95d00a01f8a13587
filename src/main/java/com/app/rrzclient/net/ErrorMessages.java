package com.app.rrzclient.net;

import android.content.Context;

import com.a.b.r;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

/**
 * 网络请求错误转为提示文字。
 */
public class ErrorMessages {

	public static String getMessage(r error, Context context) {
		Throwable cause = error.getCause();
		if (cause instanceof TimeoutError) {
			return "网络请求超时，请稍后重试";
		} else if (cause instanceof NoConnectionError) {
			return "网络连接失败，请检查网络设置";
		} else if (cause instanceof ServerError) {
			return "服务器异常，请稍后重试";
		}
		return "网络异常，请稍后重试";
	}
}

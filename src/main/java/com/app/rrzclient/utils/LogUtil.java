/*
 * Writes messages at Android debug level under the given tag.
 */
package com.app.rrzclient.utils;

import android.util.Log;

/**
 * 调试日志。
 */
public class LogUtil {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}

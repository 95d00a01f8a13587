/*
 * A process-wide singleton that keeps the alias string in the private jpush preferences file and
 * nowhere else.
 */
package com.app.rrzclient.jpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送别名(用户 id)。没有推送服务，别名只保存在本地。
 */
public class JPushHelper {
	private static JPushHelper instance;
	private SharedPreferences sp;

	private JPushHelper(Context context) {
		// Only the application context is kept, so the singleton does not hold on to whatever
		// activity was passed to the first getInstance call.
		sp = context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static synchronized JPushHelper getInstance(Context context) {
		if (instance == null) {
			instance = new JPushHelper(context);
		}
		return instance;
	}

	public void setAlias(String alias) {
		// Each call overwrites the previous alias.
		sp.edit().putString("alias", alias).commit();
	}
}

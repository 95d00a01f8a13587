/*
 * Static helpers that supply the device model, serial and app version string. There is also a
 * logout that clears the stored user and restarts the app at the login screen.
 */
package com.app.rrzclient.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.app.rrzclient.activity.Activity_Login;
import com.app.rrzclient.base.BaseApplication;

/**
 * 请求信封里的设备和版本信息；账号变更后回到登录页。
 */
public class AccountRedirect {

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getSerial() {
		return Build.SERIAL;
	}

	/** 应用的 versionName */
	public static String getVersion() {
		try {
			BaseApplication app = BaseApplication.getInstance();
			// Reads versionName for this app's own package through the application object.
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure returns an empty string instead of throwing to the caller.
			return "";
		}
	}

	/** 清除当前用户，关闭所有页面，打开登录页 */
	public static void redirectToLogin(Activity activity) {
		UserManager.getInstance().clear();
		Intent intent = new Intent(activity, Activity_Login.class);
		// NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
		// return to screens of the logged-out account.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		// The calling activity is finished as well, so it is not kept behind the new task.
		activity.finish();
	}
}

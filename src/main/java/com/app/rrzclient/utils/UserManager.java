/*
 * Keeps the signed-in user as one serialized UserBean, Base64-encoded into a private
 * SharedPreferences entry; every read deserializes a fresh copy. Because of that, the save helpers
 * read, change and then write back the whole user, and changes to a returned bean are not stored
 * until saveUser is called. The instance getters wrap that static read one field at a time. The
 * check methods decide from type and auth whether a screen may go on; when it may not, they start
 * the login or verification screen and return false.
 */
package com.app.rrzclient.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.app.rrzclient.activity.Activity_Attestation;
import com.app.rrzclient.activity.Activity_Attestation_Company;
import com.app.rrzclient.activity.Activity_Attestation_Lawyer;
import com.app.rrzclient.activity.Activity_Attestation_Personal;
import com.app.rrzclient.activity.Activity_Login;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 当前用户，保存在 SharedPreferences 里(重启后仍在)。
 * type: 1 律师 2 个人 3 公司 4 游客；auth: 1 审核中 2 已认证 3 认证失败 4 未认证。
 */
public class UserManager {

	private static final String PREFS = "user";
	private static final String KEY_USER = "user";

	private static UserManager instance;

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public String getId() {
		// Each getter deserializes the stored user again; with nothing stored it reads from a new
		// blank UserBean.
		return CommonUtils.nullToEmpty(getCurrentUser().getId());
	}

	public String getToken() {
		return CommonUtils.nullToEmpty(getCurrentUser().getToken());
	}

	public String getType() {
		return CommonUtils.nullToEmpty(getCurrentUser().getType());
	}

	public String getPay_status() {
		return CommonUtils.nullToEmpty(getCurrentUser().getPay_status());
	}

	/** 退出登录：删除保存的用户 */
	public void clear() {
		// commit writes synchronously, so a getCurrentUser right after this finds no entry and
		// returns a blank bean.
		prefs().edit().remove(KEY_USER).commit();
	}

	private static SharedPreferences prefs() {
		return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 保存的用户；还没有时是一个空的 UserBean */
	public static UserBean getCurrentUser() {
		String data = prefs().getString(KEY_USER, null);
		if (data != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(
						new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
				UserBean user = (UserBean) in.readObject();
				in.close();
				return user;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new UserBean();
	}

	public static void saveUser(UserBean user) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(user);
			out.close();
			// Base64 turns the serialized bytes into a string that SharedPreferences can hold. A
			// failure is only printed, and the entry written before is left in place.
			prefs().edit().putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveAuth(String auth) {
		// The fresh copy is changed and written back whole, so fields saved by other calls are
		// kept.
		UserBean user = getCurrentUser();
		user.setAuth(auth);
		saveUser(user);
	}

	public static void saveFaceUri(String faceUri) {
		UserBean user = getCurrentUser();
		user.setFace_uri(faceUri);
		saveUser(user);
	}

	public static void saveImAccount(String imUser, String imPwd) {
		UserBean user = getCurrentUser();
		user.setIm_usr(imUser);
		user.setIm_pwd(imPwd);
		saveUser(user);
	}

	/** 游客(或还没有用户)去登录，返回 false */
	public static boolean checkLogin(Context context) {
		UserBean user = getCurrentUser();
		// A stored visitor (type 4) counts as not logged in even though it has an id.
		if (CommonUtils.isBlank(user.getId()) || "4".equals(user.getType())) {
			context.startActivity(new Intent(context, Activity_Login.class));
			return false;
		}
		return true;
	}

	/** 已认证的律师；未认证的律师被引导去认证，其他类型直接返回 false(调用方提示) */
	public static boolean checkLawyer(Context context) {
		// Non-lawyers get false with no toast and no screen started.
		if (!"1".equals(getCurrentUser().getType())) {
			return false;
		}
		return isAuthenticated(context);
	}

	/** 已实名认证；否则提示并打开认证页面 */
	public static boolean isAuthenticated(Context context) {
		UserBean user = getCurrentUser();
		// Auth 2 passes before the login check, so a verified user never reaches the navigation
		// below.
		if ("2".equals(user.getAuth())) {
			return true;
		}
		// checkLogin may already have started the login screen, and in that case no verification
		// screen follows.
		if (!checkLogin(context)) {
			return false;
		}
		Intent intent;
		// Auth 1, under review, opens the shared review screen with a "from" extra: company 0,
		// personal 1, any other type 2. Every other auth value, including empty, goes to the form
		// for the user's type instead.
		if ("1".equals(user.getAuth())) {
			BaseToast.showText(context, "实名认证审核中，请耐心等待").show();
			intent = new Intent(context, Activity_Attestation.class);
			Bundle b = new Bundle();
			if ("3".equals(user.getType())) {
				b.putInt("from", 0);
			} else if ("2".equals(user.getType())) {
				b.putInt("from", 1);
			} else {
				b.putInt("from", 2);
			}
			b.putSerializable("user", user);
			intent.putExtras(b);
		} else {
			BaseToast.showText(context, "请先完成实名认证").show();
			if ("3".equals(user.getType())) {
				intent = new Intent(context, Activity_Attestation_Company.class);
			} else if ("1".equals(user.getType())) {
				intent = new Intent(context, Activity_Attestation_Lawyer.class);
			} else {
				intent = new Intent(context, Activity_Attestation_Personal.class);
			}
		}
		// Each path that reaches here has started exactly one screen, and it still reports false.
		context.startActivity(intent);
		return false;
	}
}

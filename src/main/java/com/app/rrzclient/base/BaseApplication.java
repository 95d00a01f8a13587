/*
 * Process-wide Application that publishes itself through a static instance and sets up
 * RequestManager and ImageLoaderUtil at startup. It also holds badge counts and account strings
 * that other code sets.
 */
package com.app.rrzclient.base;

import android.app.Application;

import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.ImageLoaderUtil;

/**
 * 应用入口：初始化请求队列和图片加载，保存首页角标数和注册时得到的 IM 账号。
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	// 首页 system_red_get 返回的角标数
	private int appoint_count;
	/**
	 * Both counts are 0 until a setter runs.
	 */
	private int recommend_count;

	// 注册后得到的 IM 账号
	private String userName;
	private String password;
	private String nick;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment has run, which happens before the two
		// init calls.
		instance = this;
		RequestManager.getInstance().init(this);
		ImageLoaderUtil.init(this);
	}

	public int getAppoint_count() {
		return appoint_count;
	}

	public void setAppoint_count(int appoint_count) {
		this.appoint_count = appoint_count;
	}

	public void setRecommend_count(int recommend_count) {
		this.recommend_count = recommend_count;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}

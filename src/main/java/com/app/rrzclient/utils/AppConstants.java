package com.app.rrzclient.utils;

/**
 * 常量。CATEGORY* 是获取验证码(verifyCodeUrl)时发送的 category。
 */
public class AppConstants {

	/** 注册、更换手机号：发到新手机号的验证码 */
	public static final String CATEGORY = "1";
	/** 找回密码 */
	public static final String CATEGORY_RESET = "2";
	/** 绑定邮箱 */
	public static final String CATEGORY_EMAIL = "3";

	/** 委托发布页的图片网格已刷新的张数 */
	public static int loadedCount = 0;
}

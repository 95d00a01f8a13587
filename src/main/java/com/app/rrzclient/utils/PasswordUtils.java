/*
 * Both public methods return the lowercase hex MD5 of the input's UTF-8 bytes, always 32
 * characters long.
 */
package com.app.rrzclient.utils;

import java.security.MessageDigest;

/**
 * 密码摘要和请求签名。服务端用同一个 sign 校验请求的 digest。
 */
public class PasswordUtils {

	/** 发给服务端的密码(登录密码、支付密码)：MD5 十六进制 */
	public static String encrypt(String plain) {
		return md5(plain);
	}

	/** 请求信封的 digest：business_model_serial_token_3_user_version 的 MD5 十六进制 */
	public static String sign(String content) {
		return md5(content);
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns the signed byte into 0 to 255, so %02x always writes two digits;
				// for example, byte -1 becomes ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform is required to support MD5 and UTF-8, so this mostly turns
			// checked exceptions into unchecked ones. A null input also ends up here as a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}
}

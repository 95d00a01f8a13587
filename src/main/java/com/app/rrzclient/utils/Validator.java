/*
 * Static predicates, each running Pattern.matches on one input; a null input gives false, and the
 * whole string must match, so the patterns need no anchors.
 */
package com.app.rrzclient.utils;

import java.util.regex.Pattern;

/**
 * 表单校验，每条规则一个方法；参数是已 trim 的输入。
 */
public class Validator {

	private static boolean matches(String regex, String s) {
		return s != null && Pattern.matches(regex, s);
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isValidPhone(String s) {
		// The second digit must be 3-9, so 11-digit numbers starting 10, 11 or 12 fail.
		return matches("1[3-9]\\d{9}", s);
	}

	/** 登录密码：6-16 位字母或数字 */
	public static boolean isPassword(String s) {
		return matches("[A-Za-z0-9]{6,16}", s);
	}

	/** 昵称或公司名称：汉字、字母、数字、下划线或括号，长度由输入框限制 */
	public static boolean isValidNick(String s) {
		return matches("[\\u4e00-\\u9fa5A-Za-z0-9_()（）]+", s);
	}

	/** 真实姓名：2-15 位汉字(可含间隔号) */
	public static boolean isRealName(String s) {
		return matches("[\\u4e00-\\u9fa5·]{2,15}", s);
	}

	/** 人名或单位名：2-50 位汉字、字母、间隔号、括号或空格 */
	public static boolean isValidName(String s) {
		return matches("[\\u4e00-\\u9fa5A-Za-z·()（） ]{2,50}", s);
	}

	/** 身份证号：15 位数字，或 17 位数字加数字/X */
	public static boolean isValidIdCard(String s) {
		// The alternation is top-level, but matches covers the whole input, so a 16-digit string
		// fails both branches.
		return matches("\\d{15}|\\d{17}[\\dXx]", s);
	}

	/** 律师执业证号：17 位数字 */
	public static boolean isLawyerNumber(String s) {
		return matches("\\d{17}", s);
	}

	public static boolean isValidEmail(String s) {
		return matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}", s);
	}

	/** 比例：1 到 100 的整数 */
	public static boolean isValidRatio(String s) {
		// The first branch accepts 1-99 and the second exactly 100; "0", "05" and "101" fail.
		return matches("[1-9]\\d?|100", s);
	}

	/** 金额：非负数，最多两位小数 */
	public static boolean isValidBondAmount(String s) {
		// The integer part has up to 12 digits and no leading zero; "0.5" and "12.30" pass, "01"
		// and "1." fail.
		return matches("(0|[1-9]\\d{0,11})(\\.\\d{1,2})?", s);
	}

	/** 自由文本(名称、代码、地址、说明、理由)：1-500 个字符，不含尖括号 */
	public static boolean isValidText(String s) {
		return matches("[^<>]{1,500}", s);
	}
}

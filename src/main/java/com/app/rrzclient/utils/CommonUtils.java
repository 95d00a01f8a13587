/*
 * Static helpers: blank checks, a reflection mapper from JSON objects to beans, fixed label and
 * range lookups, a literal split, decimal parsing and a date comparison. The mapper, the decimal
 * parser and the date comparison catch their own exceptions and return null, zero or false.
 */
package com.app.rrzclient.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用小工具。parseObject/toObjectList 按字段名(= JSON 键)填充 bean 的 String 字段。
 */
public class CommonUtils {

	public static boolean isBlank(String s) {
		// A string of only whitespace counts as blank.
		return s == null || s.trim().length() == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** value 为 JSONObject(或其字符串)时返回填好的 bean，否则返回 null */
	public static <T> T parseObject(Object value, Class<T> cls) {
		try {
			// Anything that is not a JSONObject is parsed from its string form. A null value
			// throws inside the try, so the result is null.
			JSONObject json = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
			// The bean class needs an accessible no-argument constructor, or the catch returns
			// null.
			T bean = cls.newInstance();
			// Only non-static String fields declared on cls itself are filled, and only when the
			// key exists and is not JSON null. Every other field keeps its default, and fields
			// inherited from a superclass are skipped.
			for (Field field : cls.getDeclaredFields()) {
				if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())
						|| !json.has(field.getName()) || json.isNull(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				// optString turns non-string JSON values into text; for example, 5 becomes "5".
				field.set(bean, json.optString(field.getName()));
			}
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	/** 数组里的每个对象转成 bean；array 为 null 时返回空列表 */
	public static <T> List<T> toObjectList(JSONArray array, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Elements that cannot be mapped give null and are skipped, so the list can be shorter
			// than the array.
			T bean = parseObject(array.opt(i), cls);
			if (bean != null) {
				list.add(bean);
			}
		}
		return list;
	}

	public static JSONArray getJsonArray(JSONObject obj, String key) {
		// Returns null when the key is missing or its value is not an array.
		return obj.optJSONArray(key);
	}

	/** 认证状态 auth 的文字：1 审核中，2 已认证，3 认证失败，其他 未认证 */
	public static String getAuthStatusText(String auth) {
		if ("1".equals(auth)) {
			return "审核中";
		} else if ("2".equals(auth)) {
			return "已认证";
		} else if ("3".equals(auth)) {
			return "认证失败";
		}
		return "未认证";
	}

	/**
	 * R.array.search_items_creditaCount 第 which 项对应的金额区间(元)："" 不限，"下限-上限"，"下限-" 无上限。
	 */
	public static String getDebtPriceRange(int which) {
		// Choice 0, or any index outside 1 to 5, gives "", meaning no limit.
		switch (which) {
		case 1:
			return "0-10000";
		case 2:
			return "10000-100000";
		case 3:
			return "100000-500000";
		case 4:
			return "500000-1000000";
		case 5:
			return "1000000-";
		default:
			return "";
		}
	}

	public static String[] splitString(String s, String separator) {
		// Quoting makes the separator literal, so "." splits on dots. A limit of -1 keeps trailing
		// empty parts, so "a,b," gives three items. A null s throws.
		return s.split(Pattern.quote(separator), -1);
	}

	/** 空或不是数字时为 0 */
	public static BigDecimal toBigDecimal(String s) {
		try {
			// Null or non-numeric text lands in the catch and gives zero; for example, " 12.50 "
			// gives 12.50.
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** 两个 yyyy-MM-dd 日期，date 早于 date2 时为 true */
	public static boolean isEarlierThan(String date, String date2) {
		try {
			// A new format is made per call, because SimpleDateFormat instances are not
			// thread-safe.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			return format.parse(date).before(format.parse(date2));
		} catch (Exception e) {
			// Unparsable input gives false, and equal dates also give false.
			return false;
		}
	}
}

/*
 * Null-tolerant emptiness check, plus a mobile-number test that matches the whole string.
 */
package com.melvetix.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为中国大陆手机号：11位，1开头，第二位3-9
	 */
	public static boolean isMobile(String mobile) {
		// Pattern.matches needs the entire input to match, so a trailing space fails the test, and
		// a null input throws.
		return Pattern.matches("1[3-9]\\d{9}", mobile);
	}
}

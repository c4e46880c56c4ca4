/*
 * Masks a name's hash to its low 16 bits; for example, hash -1 gives 65535.
 */
package com.melvetix.util;

/**
 * 请求码
 */
public class RequestCodeUtil {

	/**
	 * 同一名称得到同一请求码，只用低16位（FragmentActivity的要求）
	 */
	public static int getRequestCode(String name) {
		return name.hashCode() & 0xffff;
	}
}

/*
 * Static decimal helpers: a product computed exactly in BigDecimal before converting back to
 * double, and price strings rounded half-up to two places.
 */
package com.melvetix.util;

import java.math.BigDecimal;

/**
 * 金额计算，避免double的精度误差
 */
public class BigDecimalUtil {

	/**
	 * 乘法
	 */
	public static double mul(double v1, double v2) {
		// Double.toString gives the short decimal text, so 0.1 becomes "0.1" rather than the long
		// binary expansion that new BigDecimal(0.1) would hold.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 保留两位小数，四舍五入
	 */
	public static String formatPrice(String price) {
		// For example, "2.345" becomes "2.35" and "3" becomes "3.00". A non-numeric string throws
		// NumberFormatException.
		return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
}

/*
 * Integer check: an optional leading minus and one or more digits; null gives false.
 */
package com.app.common.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class URegex {

	private static final Pattern NUMERIC = Pattern.compile("-?\\d+");

	/**
	 * 是否为整数（可带负号）
	 */
	public static boolean IsNumeric(String value) {
		return value != null && NUMERIC.matcher(value).matches();
	}
}

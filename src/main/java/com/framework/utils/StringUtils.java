package com.framework.utils;

public class StringUtils {

	/** Null, "" and whitespace only are blank. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** Only null and "" are empty. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

/*
 * String check that is true unless the value is null or empty; whitespace counts as content.
 */
package com.melvitix.voice.sdk;

public class Utils {

	public static boolean isNotBlank(String value) {
		return !(value == null || value.equals(""));
	}
}

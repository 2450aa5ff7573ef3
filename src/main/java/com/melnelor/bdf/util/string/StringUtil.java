/*
 * Null-tolerant string emptiness checks.
 */
package com.melnelor.bdf.util.string;

public class StringUtil {

	public static boolean isEmpty(String value) {
		// Only null and "" count as empty, so " " is not empty.
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isBlank(String value) {
		// Whitespace-only text such as " " counts as blank.
		return value == null || value.trim().length() == 0;
	}
}

/*
 * Checks whether a string has no content.
 */
package com.melnelor.bdf.util.data;

import com.melnelor.bdf.util.string.StringUtil;

public class DataUtil {

	public static boolean isNullOrEmpty(String value) {
		// Whitespace-only text such as " " is not counted as empty.
		return StringUtil.isEmpty(value);
	}
}

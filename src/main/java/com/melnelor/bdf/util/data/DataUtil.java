package com.melnelor.bdf.util.data;

public class DataUtil {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}

/*
 * Converts text into ints, doubles, dates and comma-separated arrays. Each method takes a default
 * value, which it returns when the input is null, empty or does not parse, instead of throwing.
 * The array parsers split and trim through getStringArray first. They then convert each item with
 * one shared loop in getArray.
 */
package com.melnelor.bdf.util.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * 文本与数值、日期、逗号分隔数组之间的转换，转换失败时返回默认值
 */
public class Parse {

	/**
	 * Tried in order, longest first, so a value that has seconds keeps them.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public static int getInt(Object value) {
		return getInt(value, 0);
	}

	public static int getInt(Object value, int defaultValue) {
		// A Number is truncated, for example 3.9 gives 3.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// A null value throws NullPointerException here, and text such as "abc" throws
			// NumberFormatException. Both are RuntimeExceptions and return the default.
			return Integer.parseInt(value.toString().trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static Date getDate(String value, Date defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		for (String pattern : DATE_PATTERNS) {
			try {
				// A new format is made per attempt because SimpleDateFormat is not thread-safe.
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
				// them over.
				format.setLenient(false);
				// "2020-01-02 10:30" fails the first pattern because it has no seconds, then
				// parses with the second.
				return format.parse(value.trim());
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return defaultValue;
	}

	public static Double getDouble(String value, Double defaultValue) {
		try {
			// A null value throws NullPointerException and returns the default, as bad text does.
			return Double.valueOf(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static String[] getStringArray(String value, String[] defaultValue) {
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		// split drops trailing empty items, so "a,b," gives two items, while "a,,b" keeps an empty
		// middle item.
		String[] items = value.split(",");
		for (int i = 0; i < items.length; i++) {
			// Trimming turns "1, 2 ,3" into "1", "2" and "3".
			items[i] = items[i].trim();
		}
		return items;
	}

	public static Integer[] getIntegerArray(String value, Integer[] defaultValue) {
		return getArray(value, defaultValue, Integer::valueOf, Integer[]::new);
	}

	public static Double[] getDoubleArray(String value, Double[] defaultValue) {
		return getArray(value, defaultValue, Double::valueOf, Double[]::new);
	}

	private static <T> T[] getArray(String value, T[] defaultValue, Function<String, T> parse, IntFunction<T[]> create) {
		// Passing null as the default turns blank input into null here, which selects the caller's
		// default.
		String[] items = getStringArray(value, null);
		if (items == null) {
			return defaultValue;
		}
		T[] result = create.apply(items.length);
		try {
			for (int i = 0; i < items.length; i++) {
				// Any item that does not parse, including an empty one from "1,,2", discards the
				// whole array and returns the default.
				result[i] = parse.apply(items[i]);
			}
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		return result;
	}
}

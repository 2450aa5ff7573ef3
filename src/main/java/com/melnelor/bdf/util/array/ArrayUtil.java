/*
 * Turns an array of objects or primitives into a typed list through reflection.
 */
package com.melnelor.bdf.util.array;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ArrayUtil {

	/**
	 * 把对象数组或基本类型数组转换为列表
	 */
	public static <T> List<T> toList(Class<T> cls, Object array) {
		int length = Array.getLength(array);
		List<T> list = new ArrayList<T>(length);
		for (int i = 0; i < length; i++) {
			// Array.get boxes primitives, so an int[] works with Integer.class. A class that does
			// not match, such as Long.class for an int[], throws ClassCastException.
			list.add(cls.cast(Array.get(array, i)));
		}
		return list;
	}
}

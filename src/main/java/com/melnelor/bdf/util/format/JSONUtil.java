/*
 * Serializes values to JSON text with json-lib.
 */
package com.melnelor.bdf.util.format;

import net.sf.json.JSONSerializer;

/**
 * 把Map、List和JavaBean序列化为JSON文本
 */
public class JSONUtil {

	public static String serialize(Object value) {
		// A List or array becomes a JSON array, and a Map or bean becomes a JSON object.
		return JSONSerializer.toJSON(value).toString();
	}
}

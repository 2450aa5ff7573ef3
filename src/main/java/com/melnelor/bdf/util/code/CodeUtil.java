/*
 * Form-encodes a value for use in a URL with a named charset.
 */
package com.melnelor.bdf.util.code;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CodeUtil {

	public static String urlEncode(String value, String charset) throws UnsupportedEncodingException {
		// Form encoding turns a space into '+'.
		return URLEncoder.encode(value, charset);
	}
}

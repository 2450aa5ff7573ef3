/*
 * Wraps a request so every parameter read through getParameter or getParameterValues is cleaned of
 * HTML. The convertType value "clear" strips tags, and any other value, including null, escapes
 * them as entities.
 */
package com.melnelor.bdf.util.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.web.util.HtmlUtils;

/**
 * 转换请求参数中的html：clear清除标签，其他类型转义为html实体
 */
public class HtmlHttpServletRequestWraper extends HttpServletRequestWrapper {

	/**
	 * Checked for each value, so one wrapper always applies the same conversion.
	 */
	private final String convertType;

	public HtmlHttpServletRequestWraper(HttpServletRequest request, String convertType) {
		super(request);
		this.convertType = convertType;
	}

	@Override
	public String getParameter(String name) {
		return convert(super.getParameter(name));
	}

	@Override
	public String[] getParameterValues(String name) {
		String[] values = super.getParameterValues(name);
		if (values == null) {
			return null;
		}
		// Converted values go into a new array, so the wrapped request's array is left as it was.
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = convert(values[i]);
		}
		return result;
	}

	private String convert(String value) {
		if (value == null) {
			return null;
		}
		// "clear" removes each run from '<' to the next '>', so "<b>hi</b>" gives "hi". Otherwise
		// "<b>" becomes "&lt;b&gt;".
		return "clear".equals(convertType) ? value.replaceAll("<[^>]*>", "") : HtmlUtils.htmlEscape(value);
	}
}

/*
 * Finds out from a browser parameter or a User-Agent string whether the client is Internet
 * Explorer.
 */
package com.melnelor.bdf.util;

public class BrowserUtil {

	/**
	 * 由浏览器参数（如ie）或User-Agent判断浏览器
	 */
	public static BrowserInfo getBrowserInfoByUserAgent(String userAgent) {
		// A null agent becomes empty and so reports not IE; lowercasing lets "IE" and "MSIE"
		// match.
		String agent = userAgent == null ? "" : userAgent.toLowerCase();
		// "msie" matches older IE agents and "trident" matches IE11.
		return new BrowserInfo(agent.equals("ie") || agent.contains("msie") || agent.contains("trident"));
	}
}

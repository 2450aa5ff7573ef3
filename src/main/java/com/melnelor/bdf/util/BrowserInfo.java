/*
 * Holds whether a request came from Internet Explorer.
 */
package com.melnelor.bdf.util;

/**
 * 浏览器信息
 */
public class BrowserInfo {

	private final boolean ie;

	public BrowserInfo(boolean ie) {
		this.ie = ie;
	}

	public boolean isIE() {
		return ie;
	}
}

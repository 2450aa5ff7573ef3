/*
 * Spring locale resolver that takes the locale from the Accept-Language header through
 * AcceptLanguageUtils. It keeps the most recently resolved or set locale in an instance field, and
 * setLocale only updates that field.
 */
package com.melnelor.bdf.base.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * spring mvc国际化解析
 */
public class AcceptHeaderLocaleResolver extends org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver {
	
	/**
	 * One field shared by every request this resolver handles; resolveLocale never reads it.
	 */
	private Locale locale;
	
	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		Locale locale = AcceptLanguageUtils.getLocale(request);
		this.locale = locale;
		return locale;
	}

	@Override
	public void setLocale(HttpServletRequest request,
			HttpServletResponse response, Locale locale) {
		this.locale = locale;
	}
}

/*
 * Resolves locales from Accept-Language through AcceptHeaderLocaleResolver: "zh-CN" at the head of
 * a weighted list gives Simplified Chinese, "ja" gives Japan, and an unknown tag or a missing
 * header falls back to English.
 */
package com.melnelor.bdf.base.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class AcceptHeaderLocaleResolverTest {

	private static Locale resolve(String acceptLanguage) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Null means the request has no header at all.
		if (acceptLanguage != null) {
			request.addHeader("Accept-Language", acceptLanguage);
		}
		return new AcceptHeaderLocaleResolver().resolveLocale(request);
	}

	@Test
	public void acceptLanguageMapsThroughTheI18nTableWithEnglishOtherwise() {
		assertEquals(Locale.SIMPLIFIED_CHINESE, resolve("zh-CN,zh;q=0.9,en;q=0.8"));
		assertEquals(Locale.JAPAN, resolve("ja"));
		assertEquals(Locale.ENGLISH, resolve("xx-YY"));
		assertEquals(Locale.ENGLISH, resolve(null));
	}
}

/*
 * Sends a parameter that mixes tags, an ampersand and a script element through HtmlConvertFilter
 * and reads it from the request the chain received. Without init parameters the tags are stripped
 * and their text is kept; with convertType "convert" the markup is escaped as HTML entities
 * instead.
 */
package com.melnelor.bdf.base.interceptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.ServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class HtmlConvertFilterTest {

	private static ServletRequest filtered(String convertType) throws Exception {
		HtmlConvertFilter filter = new HtmlConvertFilter();
		MockFilterConfig config = new MockFilterConfig();
		if (convertType != null) {
			config.addInitParameter("convertType", convertType);
		}
		filter.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("note", "<b>bold</b> & <script>x</script>");
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		// The chain holds the request the filter passed on, which is where the converted
		// parameters must appear.
		return chain.getRequest();
	}

	@Test
	public void parametersReachTheChainWithHtmlClearedOrConverted() throws Exception {
		ServletRequest cleared = filtered(null);
		assertEquals("bold & x", cleared.getParameter("note"));
		// getParameterValues is cleaned as well, and an absent parameter stays null.
		assertArrayEquals(new String[] { "bold & x" }, cleared.getParameterValues("note"));
		assertNull(cleared.getParameter("absent"));
		ServletRequest escaped = filtered("convert");
		assertEquals("&lt;b&gt;bold&lt;/b&gt; &amp; &lt;script&gt;x&lt;/script&gt;", escaped.getParameter("note"));
	}
}

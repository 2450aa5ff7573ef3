/*
 * Runs two response filters against mock requests whose final servlet either redirects or sends an
 * error, and checks what reaches the response. ResponseStatusFilter is expected to turn matching
 * redirects into a JSON body with status "302" and the target in data, while ignored paths,
 * non-matching redirects and errors pass through unchanged. FileBrowserResponseFilter sets the
 * content type from the path's extension, and GenericResponseWrapper gathers stream and writer
 * output into one byte array.
 */
package com.melnelor.bdf.base.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class FiltersTest {

	/**
	 * Builds a request for uri and runs filter over a chain ending in a servlet that redirects to
	 * redirect, or sends a 404 with message "missing" when redirect is null.
	 */
	private static MockHttpServletResponse run(Filter filter, String uri, final String redirect) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		// The URI and the servlet path both carry the path, so the filter sees it whichever one it
		// reads.
		request.setServletPath(uri);
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain(new HttpServlet() {
			public void service(ServletRequest req, ServletResponse res) throws IOException {
				if (redirect == null) {
					((HttpServletResponse) res).sendError(404, "missing");
				} else {
					((HttpServletResponse) res).sendRedirect(redirect);
				}
			}
		}));
		return response;
	}

	@Test
	public void matchingRedirectsBecomeJsonResults() throws Exception {
		ResponseStatusFilter filter = new ResponseStatusFilter();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("patterns", "/sso,/auth");
		config.addInitParameter("properties", "redirect.login,redirect.unset");
		config.addInitParameter("ignorePattern", "/static/");
		filter.init(config);

		JSONObject result = JSONObject.fromObject(run(filter, "/app/list", "http://host/auth?from=list").getContentAsString());
		assertEquals("302", result.get("status"));
		assertEquals("http://host/auth?from=list", result.get("data"));
		// "/login" holds neither pattern string, yet it is also expected to come back as JSON.
		assertEquals("302", JSONObject.fromObject(run(filter, "/app/list", "/login").getContentAsString()).get("status"));
		// A path containing the ignore pattern keeps the real redirect.
		MockHttpServletResponse ignored = run(filter, "/static/orders", "/login");
		assertEquals(302, ignored.getStatus());
		assertEquals("/login", ignored.getHeader("Location"));
		MockHttpServletResponse unmatched = run(filter, "/app/list", "/home");
		assertEquals(302, unmatched.getStatus());
		assertEquals("/home", unmatched.getHeader("Location"));

		MockHttpServletResponse error = run(filter, "/app/list", null);
		assertEquals(404, error.getStatus());
		assertEquals("missing", error.getErrorMessage());
	}

	@Test
	public void fileBrowserSetsContentTypeByExtension() throws Exception {
		FileBrowserResponseFilter filter = new FileBrowserResponseFilter();
		// The extension match ignores case, as ".PDF" shows.
		MockHttpServletResponse pdf = run(filter, "/files/a.PDF", "/x");
		assertEquals("application/pdf", pdf.getContentType());
		assertEquals("/x", pdf.getRedirectedUrl());
		MockHttpServletResponse bmp = run(filter, "/files/a.bmp", null);
		assertEquals("image/bmp", bmp.getContentType());
		assertEquals(404, bmp.getStatus());
		assertEquals("image/jpeg", run(filter, "/files/a.jpeg", "/x").getContentType());
		// An extension outside the recognized ones leaves the content type empty.
		assertEquals("", run(filter, "/files/a.txt", "/x").getContentType());
	}

	@Test
	public void wrapperCapturesStreamAndWriterOutputInTheContentTypesCharset() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// With the delegate's encoding cleared, the wrapper takes the charset from the content
		// type, even when another parameter follows it.
		response.setCharacterEncoding(null);
		GenericResponseWrapper wrapper = new GenericResponseWrapper(response);
		wrapper.setContentType("text/plain; charset=UTF-16; format=flowed");
		assertEquals("UTF-16", wrapper.getCharacterEncoding());
		wrapper.getOutputStream().write(new byte[] { 1, 2 });
		java.io.PrintWriter writer = wrapper.getWriter();
		writer.print("é");
		writer.flush();
		// The writer's bytes follow the stream's two bytes in the same array, encoded in UTF-16.
		assertArrayEquals(new byte[] { 1, 2, (byte) 0xFE, (byte) 0xFF, 0, (byte) 0xE9 }, wrapper.getData());

		GenericResponseWrapper plain = new GenericResponseWrapper(new MockHttpServletResponse());
		plain.setContentType("text/plain;charset=UTF-16");
		// On a fresh mock response the wrapper reports ISO-8859-1 despite the charset parameter,
		// and the writer's text is stored in that encoding.
		assertEquals("ISO-8859-1", plain.getCharacterEncoding());
		plain.getWriter().print("total: 42");
		assertEquals("total: 42", new String(plain.getData(), "ISO-8859-1"));
	}
}

/*
 * Exercises the helpers LoggedinController gives request handlers, together with SessionContent.
 * The tests cover JSON results and writers, the binder's list limit, download headers chosen by
 * browser, session and thread-local user lookup, privilege checks, reflective binding of request
 * parameters into fields, and JSON-to-map parsing. Each test uses Spring's mock request and
 * response, so headers, content type and body can be read straight back.
 */
package com.melnelor.bdf.base.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnelor.bdf.base.privilege.BasePrivilege;
import com.melnelor.bdf.base.servlet.BaseServlet;
import com.melnelor.bdf.base.session.SessionContent;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.util.CycleDetectionStrategy;

import org.junit.Test;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.bind.WebDataBinder;

public class ControllerTest {

	/**
	 * The fields are private and have no setters, so registerParameterInfo must write them
	 * directly; age starts at 7 to show that a blank parameter leaves the default alone.
	 */
	static class Query {
		private String name;
		private Integer age = 7;
		private java.util.Date born;
		private Double score;
		private String[] tags;
		private Integer[] ids;
		private Double[] weights;
	}

	/**
	 * A bean with a list property for the binder test, since WebDataBinder binds through setters
	 * and grows lists by index.
	 */
	public static class Form {
		private java.util.List<String> items;

		public java.util.List<String> getItems() {
			return items;
		}

		public void setItems(java.util.List<String> items) {
			this.items = items;
		}
	}

	/**
	 * getSelf returns the same object, giving json-lib a reference cycle to detect.
	 */
	public static class Node {
		public Node getSelf() {
			return this;
		}
	}

	private final LoggedinController controller = new LoggedinController();
	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	/**
	 * Every JSON writer is expected to send application/json in utf-8; the parsed body is returned
	 * so fields can be checked.
	 */
	private static JSONObject json(MockHttpServletResponse response) throws Exception {
		assertEquals("application/json", response.getContentType());
		assertEquals("utf-8", response.getCharacterEncoding());
		return JSONObject.fromObject(response.getContentAsString());
	}

	@Test
	public void resultsAreJsonWithStatusDataAndMessage() {
		JSONObject ok = JSONObject.fromObject(controller.success("d"));
		assertEquals("success", ok.get("status"));
		assertEquals("d", ok.get("data"));
		JSONObject failed = JSONObject.fromObject(controller.fail(1, "bad"));
		assertEquals("fail", failed.get("status"));
		assertEquals("bad", failed.get("message"));
		// validate renders a bare valid flag, with no status or data.
		assertEquals("{\"valid\":true}", controller.validate(true));

		Node cyclic = new Node();
		try {
			controller.success(cyclic);
			fail("a cycle is refused by default");
		} catch (JSONException expected) {
		}
		// With NOPROP the cyclic property is dropped instead of failing, so the result still
		// reports success.
		assertEquals("success", JSONObject.fromObject(controller.success(cyclic, CycleDetectionStrategy.NOPROP)).get("status"));
	}

	@Test
	public void boundListsGrowOnlyUpToTheBindersLimit() {
		Form form = new Form();
		WebDataBinder binder = new WebDataBinder(form);
		controller.initBinder(binder);
		// Setting index 300 fills the list to 301 entries.
		binder.bind(new MutablePropertyValues(Collections.singletonMap("items[300]", "x")));
		assertEquals(301, form.items.size());
		try {
			// Index 20000 is past the limit that initBinder sets, so binding fails instead of
			// allocating 20001 entries.
			binder.bind(new MutablePropertyValues(Collections.singletonMap("items[20000]", "y")));
			fail("a list grows past the limit");
		} catch (InvalidPropertyException expected) {
		}
	}

	@Test
	public void downloadNamesAreEncodedForTheBrowser() throws Exception {
		String name = "报表 1.pdf";
		String latin = new String(name.getBytes("utf-8"), "iso8859-1");
		// The browser parameter marks the request as IE; a null content type falls back to
		// application/x-msdownload, and the name is URL-encoded as UTF-8.
		request.addParameter("browser", "ie");
		controller.setDownloadContentType(name, null, request, response);
		assertEquals("application/x-msdownload", response.getContentType());
		assertEquals("attachment; filename=\"" + URLEncoder.encode(name, "utf-8") + "\"", response.getHeader("Content-Disposition"));

		MockHttpServletRequest trident = new MockHttpServletRequest();
		// Trident in the User-Agent marks IE 11, which gets the same URL-encoded attachment
		// header.
		trident.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Trident/7.0; rv:11.0)");
		MockHttpServletResponse ie11 = new MockHttpServletResponse();
		controller.setDownloadContentType(name, "download", trident, ie11);
		assertEquals(response.getHeader("Content-Disposition"), ie11.getHeader("Content-Disposition"));

		MockHttpServletRequest chrome = new MockHttpServletRequest();
		chrome.addHeader("User-Agent", "Mozilla/5.0 Chrome/120.0");
		MockHttpServletResponse other = new MockHttpServletResponse();
		controller.setDownloadContentType(name, "application/pdf", chrome, other);
		assertEquals("application/pdf", other.getContentType());
		// Other browsers get the name's UTF-8 bytes re-read as ISO-8859-1, the given content type,
		// and no attachment prefix.
		assertEquals("filename=\"" + latin + "\"", other.getHeader("Content-Disposition"));

		MockHttpServletResponse plain = new MockHttpServletResponse();
		// The overload without a request sends an attachment carrying the ISO-8859-1 form of the
		// name.
		controller.setDownloadContentType(plain, name, "application/x-msdownload");
		assertEquals("application/x-msdownload", plain.getContentType());
		assertEquals("attachment; filename=\"" + latin + "\"", plain.getHeader("Content-Disposition"));
	}

	@Test
	public void writersSetBodyTypeAndCharset() throws Exception {
		controller.write(response, "<b>hi</b>");
		// A plain write sends the text unchanged as HTML in UTF-8.
		assertEquals("text/html;charset=UTF-8", response.getContentType());
		assertEquals("<b>hi</b>", response.getContentAsString());

		MockHttpServletResponse error = new MockHttpServletResponse();
		controller.writeError(error, "bad", "E1");
		JSONObject body = json(error);
		assertEquals("error", body.get("state"));
		assertEquals("bad", body.get("message"));
		assertEquals("E1", body.get("code"));
		// writeError puts the code into data as well as into code.
		assertEquals("E1", body.get("data"));

		MockHttpServletResponse ok = new MockHttpServletResponse();
		controller.writeOk(ok, "done", Arrays.asList(1, 2));
		body = json(ok);
		assertEquals("ok", body.get("state"));
		assertEquals("[1,2]", body.get("data").toString());

		MockHttpServletResponse part = new MockHttpServletResponse();
		controller.writePartOk(part, "some", "x", "y");
		body = json(part);
		assertEquals("partok", body.get("state"));
		// The last argument of writePartOk becomes errorData.
		assertEquals("y", body.get("errorData"));

		MockHttpServletResponse exists = new MockHttpServletResponse();
		controller.writeExists(exists, "taken");
		assertEquals("exists", json(exists).get("state"));
		MockHttpServletResponse missing = new MockHttpServletResponse();
		controller.writeNotExist(missing, "gone");
		assertEquals("notexist", json(missing).get("state"));

		MockHttpServletResponse raw = new MockHttpServletResponse();
		controller.writeJson(raw, "{\"a\":1}");
		// writeJson sends the string exactly as given, without re-encoding it.
		assertEquals("{\"a\":1}", raw.getContentAsString());
		MockHttpServletResponse bean = new MockHttpServletResponse();
		controller.json(bean, java.util.Collections.singletonMap("age", 7));
		assertEquals(7, JSONObject.fromObject(bean.getContentAsString()).get("age"));
	}

	@Test
	public void sessionUserIsReadFromSessionContent() {
		UserDTO user = user("alice");
		UserDTO proxy = user("bob");
		SessionContent content = new SessionContent();
		content.setUser(user);
		content.setProxyUser(proxy);
		// Before any SessionContent is stored, getUser yields null rather than failing.
		assertNull(controller.getUser(request));
		SessionContent.setSessionContent(content, request);
		assertSame(content, SessionContent.getSessionContent(request));
		assertSame(user, controller.getUser(request));
		assertSame(proxy, controller.getProxyUser(request));
		// BaseServlet reads the same SessionContent, so servlets and controllers agree on the
		// user.
		assertSame(user, new BaseServlet().getUser(request));
		// With a proxy, the display name is the user's name followed by the proxy's name and 代 in
		// parentheses; without a proxy it is the bare name.
		assertEquals("alice(bob代)", content.getUserNameWithProxyName());
		content.setProxyUser(null);
		assertEquals("alice", content.getUserNameWithProxyName());

		// The login user and the IP are also kept per thread, where they can be read without a
		// request.
		SessionContent.setThreadLocalLoginUser(user);
		SessionContent.setThreadLocalIp("127.0.0.1");
		assertSame(user, SessionContent.getLoginUser());
		assertEquals("127.0.0.1", SessionContent.getThreadLocalIp());
	}

	@Test
	public void privilegesAndVisibilityFollowTheirRules() {
		SessionContent content = new SessionContent();
		content.setPrivileges(Arrays.<BasePrivilege>asList(new BasePrivilege() {
			public String getName() {
				return "report";
			}

			public Integer getId() {
				return 5;
			}
		}));
		// Privileges match either by name or by id.
		assertTrue(content.hasPrivilege("report"));
		assertFalse(content.hasPrivilege("admin"));
		assertTrue(content.hasPrivilege(5));
		assertFalse(content.hasPrivilege(6));
		// With a null list, both lookups answer false instead of throwing.
		content.setPrivileges(null);
		assertFalse(content.hasPrivilege("report"));
		assertFalse(content.hasPrivilege(5));
		// With no privileges, the test expects menu.report to be hidden and menu.unset to be
		// shown.
		assertFalse(content.visible("menu.report"));
		assertTrue(content.visible("menu.unset"));
	}

	@Test
	public void parametersBindToTypedFields() throws Exception {
		// The spaces around ann are trimmed.
		request.addParameter("name", " ann ");
		// Dates are parsed with the pattern yyyy-MM-dd HH:mm:ss.
		request.addParameter("born", "2020-01-02 13:04:05");
		request.addParameter("score", "1.5");
		// Comma-separated values are split into arrays of the field's element type: String,
		// Integer or Double.
		request.addParameter("tags", "a,b");
		request.addParameter("ids", "1,2");
		request.addParameter("weights", "0.5,2");
		// A blank value is skipped, so age keeps 7; unknown names match no field and are ignored.
		request.addParameter("age", " ");
		request.addParameter("unknown", "x");
		Query query = new Query();
		controller.registerParameterInfo(request, query);
		assertEquals("ann", query.name);
		assertEquals(Integer.valueOf(7), query.age);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 13:04:05"), query.born);
		assertEquals(Double.valueOf(1.5), query.score);
		assertArrayEquals(new String[] { "a", "b" }, query.tags);
		assertArrayEquals(new Integer[] { 1, 2 }, query.ids);
		assertArrayEquals(new Double[] { 0.5, 2.0 }, query.weights);

		MockHttpServletRequest age = new MockHttpServletRequest();
		age.addParameter("age", "42");
		// A second request overwrites the same object's age with 42.
		controller.registerParameterInfo(age, query);
		assertEquals(Integer.valueOf(42), query.age);
	}

	@Test
	public void json2MapDropsNullsAndSurvivesBadJson() {
		// Keys whose value is JSON null are dropped, leaving only a and c.
		Map<String, Object> map = controller.json2Map("{\"a\":1,\"b\":null,\"c\":\"x\"}");
		assertEquals(2, map.size());
		assertEquals(1, map.get("a"));
		// Malformed JSON and null input both give an empty map, not an exception.
		assertTrue(controller.json2Map("{not json").isEmpty());
		assertTrue(controller.json2Map(null).isEmpty());
	}

	private static UserDTO user(String name) {
		UserDTO user = new UserDTO();
		user.setUserName(name);
		return user;
	}
}

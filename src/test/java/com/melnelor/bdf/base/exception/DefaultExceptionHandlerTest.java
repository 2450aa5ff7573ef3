/*
 * Drives DefaultExceptionHandler through MockMvc with a controller that throws one of three
 * exception types, chosen by a request parameter, and parses each JSON response body. The handler
 * is expected to report the exception's own message for BaseException and BusinessException and a
 * fixed message for anything else, which keeps the raw exception text in a separate field.
 */
package com.melnelor.bdf.base.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.spring.FastJsonJsonView;
import com.melnelor.bdf.util.exception.BaseException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

public class DefaultExceptionHandlerTest {

	@Controller
	public static class FailingController {
		@RequestMapping("/fail")
		public void fail(@RequestParam String kind) {
			if (kind.equals("base")) {
				throw new BaseException("base broke");
			}
			if (kind.equals("business")) {
				throw new BusinessException("rule broke");
			}
			throw new IllegalStateException("internal detail");
		}
	}

	/**
	 * The handler is the only exception resolver, so every exception from the controller reaches
	 * it and nothing else shapes the body.
	 */
	private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new FailingController())
			.setHandlerExceptionResolvers(new DefaultExceptionHandler()).build();

	private JSONObject fail(String kind) throws Exception {
		return JSONObject.parseObject(mvc.perform(get("/fail").param("kind", kind)).andReturn().getResponse().getContentAsString());
	}

	@Test
	public void exceptionsBecomeJsonWithTheirOwnOrTheConfiguredMessage() throws Exception {
		JSONObject base = fail("base");
		assertEquals("error", base.get("status"));
		// The code comes back as the string "500", not a number.
		assertEquals("500", base.get("code"));
		assertEquals("base broke", base.get("message"));
		assertTrue(base.getString("handler").contains("FailingController.fail"));
		assertEquals("rule broke", fail("business").get("message"));
		JSONObject other = fail("other");
		// Any other exception gets the configured message instead of its own, and errorMessage
		// carries the exception's toString form.
		assertEquals("try again later", other.get("message"));
		assertEquals("java.lang.IllegalStateException: internal detail", other.get("errorMessage"));

		// Calling the resolver directly with a null handler must still yield a FastJsonJsonView
		// that carries the message.
		ModelAndView early = new DefaultExceptionHandler().resolveException(new MockHttpServletRequest(), new MockHttpServletResponse(), null, new BaseException("early"));
		assertEquals("early", ((FastJsonJsonView) early.getView()).getAttributesMap().get("message"));
	}
}

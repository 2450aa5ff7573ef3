/*
 * Keeps one Spring context in a static field for code that is not managed by Spring.
 */
package com.melnelor.bdf.util.spring;

import org.springframework.context.ApplicationContext;

/**
 * 持有Spring根上下文，按名称获取其中的bean
 */
public class SpringContextUtil {

	/**
	 * Shared by all callers. resetApplicationContext must run before getBean, or getBean throws
	 * NullPointerException.
	 */
	private static ApplicationContext applicationContext;

	public static void resetApplicationContext(ApplicationContext context) {
		// Replaces the context for every caller at once.
		applicationContext = context;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}
}

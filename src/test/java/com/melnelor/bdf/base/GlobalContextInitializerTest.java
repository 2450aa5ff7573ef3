/*
 * Checks that GlobalContextInitializer runs its executors when a root context refreshes, once each
 * and in list order, and that one executor throwing does not stop the rest. It also checks that
 * SpringContextUtil can then serve the root's beans, and that a child context or a repeated
 * refresh event runs no executor again.
 */
package com.melnelor.bdf.base;

import static org.junit.Assert.assertEquals;

import com.melnelor.bdf.base.executor.Executor;
import com.melnelor.bdf.util.spring.SpringContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class GlobalContextInitializerTest {

	private final List<String> calls = new ArrayList<String>();

	/**
	 * Builds an executor that records its name in calls before optionally throwing, so order and
	 * failures both show in one list.
	 */
	private Executor executor(final String name, final boolean fails) {
		return new Executor() {
			public void execute() {
				calls.add(name);
				if (fails) {
					throw new IllegalStateException(name);
				}
			}

			public void dispose() {
			}
		};
	}

	@Test
	public void rootRefreshRunsEachExecutorOnceInOrderAndServesBeans() {
		GlobalContextInitializer initializer = new GlobalContextInitializer();
		// b throws, so reaching c shows that a failing executor stops neither the others nor the
		// refresh.
		initializer.setExecutorList(Arrays.asList(executor("a", false), executor("b", true), executor("c", false)));
		GenericApplicationContext root = new GenericApplicationContext();
		root.getBeanFactory().registerSingleton("initializer", initializer);
		root.getBeanFactory().registerSingleton("greeting", "hello");
		root.refresh();
		assertEquals(Arrays.asList("a", "b", "c"), calls);
		assertEquals("hello", SpringContextUtil.getBean("greeting"));

		GenericApplicationContext child = new GenericApplicationContext(root);
		GlobalContextInitializer childInitializer = new GlobalContextInitializer();
		childInitializer.setExecutorList(Arrays.asList(executor("child", false)));
		child.getBeanFactory().registerSingleton("childInitializer", childInitializer);
		child.refresh();
		root.publishEvent(new org.springframework.context.event.ContextRefreshedEvent(root));
		// Neither the child's own executor nor a repeat of a, b and c has been recorded.
		assertEquals(Arrays.asList("a", "b", "c"), calls);
	}
}

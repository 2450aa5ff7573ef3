/*
 * Covers two parts of the cache. CacheManager.startCache is expected to call loadAll once for each
 * loader, whether listed directly or named by bean, and then keep calling loadModified on a daemon
 * thread. HashMapCache is expected to ask its listener before every get, so the listener can fill
 * the key first.
 */
package com.melnelor.bdf.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnelor.bdf.base.GlobalContextInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class CacheTest {

	/**
	 * The latch of 2 lets the test wait for two loadModified calls; the first call throws, so a
	 * second call proves a failed refresh does not end the schedule.
	 */
	static class CountingLoader extends CacheLoader {
		private ICache cache = new HashMapCache();
		int loadAllCalls;
		boolean daemon;
		final CountDownLatch modified = new CountDownLatch(2);

		CountingLoader() {
			setDelay(1);
			setPeriod(20);
		}

		public ICache getCache() {
			return cache;
		}

		public void setCache(ICache cache) {
			this.cache = cache;
		}

		public void loadNew(Object context) {
		}

		public void loadAll() {
			loadAllCalls++;
			cache.put("k", "v");
		}

		public void loadModified() {
			daemon = Thread.currentThread().isDaemon();
			modified.countDown();
			if (modified.getCount() == 1) {
				throw new IllegalStateException("refresh failed");
			}
		}
	}

	@Test
	public void startCacheLoadsListedAndNamedLoadersThenRefreshesThem() throws Exception {
		CountingLoader listed = new CountingLoader();
		CountingLoader named = new CountingLoader();
		GenericApplicationContext context = new GenericApplicationContext();
		// namedLoader is reachable only through this context, so the context is refreshed before
		// startCache looks it up by name.
		context.getBeanFactory().registerSingleton("initializer", new GlobalContextInitializer());
		context.getBeanFactory().registerSingleton("namedLoader", named);
		context.refresh();

		CacheManager manager = new CacheManager();
		manager.setCacheLoaderList(new ArrayList<CacheLoader>(Arrays.asList(listed)));
		// unknownLoader matches no bean and namedLoader appears twice, yet named.loadAllCalls must
		// stay 1.
		manager.setCacheLoaderBeanNameList(Arrays.asList("namedLoader", "unknownLoader", "namedLoader"));
		// dict is backed by listed's own cache, so the value its loadAll puts is what
		// getCache("dict") returns.
		manager.setCacheMap(Collections.singletonMap("dict", listed.getCache()));
		manager.startCache();

		assertEquals(1, listed.loadAllCalls);
		assertEquals(1, named.loadAllCalls);
		assertTrue(listed.modified.await(5, TimeUnit.SECONDS));
		assertTrue(named.modified.await(5, TimeUnit.SECONDS));
		assertTrue(listed.daemon);
		assertEquals("v", manager.getCache("dict").get("k"));
		assertNull(manager.getCache("other"));
	}

	@Test
	public void hashMapCacheAsksItsListenerBeforeEachGet() {
		HashMapCache cache = new HashMapCache();
		final List<Object> asked = new ArrayList<Object>();
		cache.setCacheListener(new ICacheListener() {
			// The listener writes loaded under whatever key is asked, so even b, stored as 1,
			// reads back as loaded.
			public void onBeforeGet(ICache c, Object key) {
				asked.add(key);
				c.put(key, "loaded");
			}
		});
		assertEquals("loaded", cache.get("a"));
		Map<Object, Object> more = new HashMap<Object, Object>();
		more.put("b", 1);
		cache.putAll(more);
		// A null map must be accepted without error.
		cache.putAll(null);
		assertEquals("loaded", cache.get("b"));
		assertEquals(Arrays.<Object>asList("a", "b"), asked);

		cache.setCacheListener(null);
		cache.put("c", 3);
		cache.remove("c");
		// Removing a key that was never stored is tolerated.
		cache.remove("never");
		assertFalse(cache.containsKey("c"));
		assertTrue(cache.containsKey("a"));
		cache.clear();
		assertNull(cache.get("a"));
		assertEquals(0, cache.getKeys().length);
	}
}

/*
 * In-memory ICache backed by a ConcurrentHashMap, with an optional listener that is called at the
 * start of every get, before the key is looked up.
 */
package com.melnelor.bdf.base.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HashMapCache extends AbstractCache {
	/**
	 * ConcurrentHashMap rejects null keys and values, so get, put, remove and containsKey with
	 * null throw NullPointerException.
	 */
	private ConcurrentHashMap<Object, Object> cachepool = new ConcurrentHashMap<Object, Object>();

	private ICacheListener cacheListener;

	public ICacheListener getCacheListener() {
		return cacheListener;
	}

	public void setCacheListener(ICacheListener cacheListener) {
		this.cacheListener = cacheListener;
	}

	@Override
	public Object get(Object key) {
		if (cacheListener != null) {
			// Runs before the lookup, so a listener that puts a missing entry has it returned by
			// this same get.
			cacheListener.onBeforeGet(this, key);
		}
		if (cachepool.containsKey(key)) {
			return cachepool.get(key);
		}
		return null;
	}

	@Override
	public void put(Object key, Object value) {
		cachepool.put(key, value);
	}

	@Override
	protected Object[] getKeys() {
		return cachepool.keySet().toArray();
	}

	@Override
	public void remove(Object key) {
		if(cachepool.containsKey(key))
			cachepool.remove(key);
	}

	@Override
	public void clear() {
		cachepool.clear();
	}

	@Override
	public void putAll(Map<Object, Object> map) {
		// A null or empty map is ignored rather than clearing anything.
		if(map==null || map.size()<=0)
			return ;
		
		cachepool.putAll(map);
	}

	@Override
	public boolean containsKey(Object key) {
		return cachepool.containsKey(key);
	}

}

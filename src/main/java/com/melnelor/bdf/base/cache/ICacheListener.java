/*
 * Callback that HashMapCache invokes at the start of each get, before the lookup.
 */
package com.melnelor.bdf.base.cache;

/**
 * 缓存监听器。
 */
public interface ICacheListener {

    void onBeforeGet(ICache cache, Object key);

}

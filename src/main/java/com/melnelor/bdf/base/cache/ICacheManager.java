/*
 * Finds a cache by name; CacheManager returns null when none is registered.
 */
package com.melnelor.bdf.base.cache;

public interface ICacheManager {

    ICache getCache(String name);

}

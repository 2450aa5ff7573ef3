package com.melnelor.bdf.base.cache;

import java.util.Date;
import java.util.Map;

/**
 * 通用缓存接口，可用于存储各种数据，如AclObj，数据库映射表，系统参数等
 */
public interface ICache {

    String getName();

    /**
     * CacheManager finds caches by its own map keys, which need not match this name.
     */
    void setName(String name);

    /**
     * 最后一次加载更新时间
     */
    Date getLastUpdateTime();

    void setLastUpdateTime(Date lastUpdateTime);

    /**
     * 获取指定key的缓存对象
     *
     * @param key
     */
    Object get(Object key);

    /**
     * 设置一个对象到缓存中
     *
     * @param key
     * @param value
     */
    void put(Object key, Object value);

    /**
     * 向缓存中批量设置
     *
     * @param map
     */
    void putAll(Map<Object, Object> map);

    /**
     * 删除指定key的缓存对象
     *
     * @param key
     */
    void remove(Object key);

    /**
     * 清空缓存
     */
    void clear();

    /**
     * 缓存中是否包含指定key
     *
     * @param key
     */
    boolean containsKey(Object key);

}

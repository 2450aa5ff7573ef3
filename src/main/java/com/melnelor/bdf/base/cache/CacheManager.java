/*
 * Holds named caches and starts their loaders. startCache merges the injected loader list with
 * loaders looked up by bean name through SpringContextUtil, which GlobalContextInitializer fills
 * on root context refresh, skipping duplicates. Each loader then does a full load and starts its
 * periodic reload of modified data. getCache is a plain lookup in the injected name-to-cache map.
 */
package com.melnelor.bdf.base.cache;

import com.melnelor.bdf.util.log.Loggers;
import com.melnelor.bdf.util.spring.SpringContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheManager implements ICacheManager {

	private Map<String, ICache> cacheMap;

	private List<CacheLoader> cacheLoaderList;

	private List<String> cacheLoaderBeanNameList;

	public Map<String, ICache> getCacheMap() {
		return cacheMap;
	}

	public void setCacheMap(Map<String, ICache> cacheMap) {
		this.cacheMap = cacheMap;
	}

	public List<CacheLoader> getCacheLoaderList() {
		return cacheLoaderList;
	}

	public void setCacheLoaderList(List<CacheLoader> cacheLoaderList) {
		this.cacheLoaderList = cacheLoaderList;
	}

	public List<String> getCacheLoaderBeanNameList() {
		return cacheLoaderBeanNameList;
	}

	public void setCacheLoaderBeanNameList(List<String> cacheLoaderBeanNameList) {
		this.cacheLoaderBeanNameList = cacheLoaderBeanNameList;
	}

    public void startCache()
    {
        if (this.cacheLoaderList == null) {
        	// Stored in the field, so loaders found by bean name are added to this same list and
        	// getCacheLoaderList shows them afterwards.
        	cacheLoaderList = new ArrayList<CacheLoader>();
        }
        
        if(this.cacheLoaderBeanNameList != null)
        {
            for(String beanName : this.cacheLoaderBeanNameList)
            {
                try
                {
                    // A bean that is not a CacheLoader throws ClassCastException, which the catch
                    // below logs with the same "not found" message.
                    CacheLoader loader = (CacheLoader) SpringContextUtil.getBean(beanName);
                    if(loader==null)
                    {
                        Loggers.warn(this, "the cacheLoader [" + beanName + "] not found!");
                        continue;
                    }

                    // Uses equals, so a loader listed both directly and by bean name is added only
                    // once and not started twice.
                    if (!this.cacheLoaderList.contains(loader)) {
                    	cacheLoaderList.add(loader);
                    }
                }catch(Exception ex)
                {
                    Loggers.error(this, "the cacheLoader [" + beanName + "] not found!");
                    Loggers.error(this, ex);
                }

            }
        }

        for(CacheLoader loader : cacheLoaderList)
        {
            try {
                // The full load runs before the timer starts so the cache is filled before the
                // first loadModified; if loadAll throws, start is skipped and that loader never
                // reloads.
                loader.loadAll();
                loader.start();
            } catch (RuntimeException ex) {
                Loggers.error(this, ex);
            }
        }

    }


    @Override
    public ICache getCache(String name) {
        // Returns null both when no map was injected and when the name is unknown.
        if(this.cacheMap != null && this.cacheMap.containsKey(name))
            return this.cacheMap.get(name);
        else return null;
    }
}

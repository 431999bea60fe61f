/*
 * Serves the cache-provider contract from Memcached: put, get and remove go straight to set, get
 * and delete on a single client. That client is created lazily on first use from the configured
 * pool name.
 */
package com.lanterex.common.cache.impl;

import com.whalin.MemCached.MemCachedClient;
import com.lanterex.common.cache.ICacheProvider;
import com.lanterex.common.logger.Logger;
import com.lanterex.common.logger.LoggerFactory;

/**
 * Memcached实现缓存数据操作。
 */
public class MemcachedClientImpl implements ICacheProvider {
	
	final protected Logger logger = LoggerFactory.getLogger(getClass());
	private String poolName;
	private MemCachedClient client;
	
    public void setPoolName(String poolname){
        this.poolName = poolname;
    }
    
    /**
     * Synchronized so that concurrent first calls create only one client; the pool name is read
     * only here, so setPoolName must run before the first cache call to take effect.
     */
    private synchronized MemCachedClient getMemCachedClient() {
        if (this.client == null) {
            this.client = new MemCachedClient(this.poolName, true);
        }
        return this.client;
    }

    public void put(String key, Object value) {
        getMemCachedClient().set(key, value);
    }

    public Object get(String key) {
        return getMemCachedClient().get(key);
    }
    
    public void remove(String key) {
        getMemCachedClient().delete(key);
    }
	
    
}

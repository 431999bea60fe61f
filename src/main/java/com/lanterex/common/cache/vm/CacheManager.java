package com.lanterex.common.cache.vm;

import com.lanterex.common.cache.ICacheProvider;
import com.lanterex.common.cache.impl.MemcachedClientImpl;
import com.lanterex.common.utils.StringUtils;
import com.whalin.MemCached.SockIOPool;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Named in-JVM caches, and the provider that CacheInterceptor uses.
 */
public class CacheManager {

	private static final String MEMCACHED_POOL = "com.lanterex.memcached_pool_name";
	private static final String METHOD_CACHE = "com.lanterex.method_cache_name";
	private static final CacheManager instance = new CacheManager();
	private static ICacheProvider provider;

	private final ConcurrentMap<String, VMCache> caches = new ConcurrentHashMap<String, VMCache>();

	public static CacheManager getInstance() {
		return instance;
	}

	/**
	 * One VMCache per name, made on first use.
	 */
	public VMCache getCache(String name) {
		VMCache cache = caches.get(name);
		if (cache == null) {
			caches.putIfAbsent(name, new VMCache());
			cache = caches.get(name);
		}
		return cache;
	}

	/**
	 * Chosen once: memcached when the system property memcached.servers (comma-separated
	 * host:port) is set, otherwise an in-JVM cache.
	 */
	public static synchronized ICacheProvider getCacheProvider() {
		if (provider == null) {
			String servers = System.getProperty("memcached.servers");
			if (StringUtils.isBlank(servers)) {
				provider = getInstance().getCache(METHOD_CACHE);
			} else {
				SockIOPool pool = SockIOPool.getInstance(MEMCACHED_POOL);
				pool.setServers(StringUtils.split(servers, ','));
				pool.initialize();
				MemcachedClientImpl client = new MemcachedClientImpl();
				client.setPoolName(MEMCACHED_POOL);
				provider = client;
			}
		}
		return provider;
	}
}

package com.lanterex.common.cache.vm;

import com.lanterex.common.cache.ICacheProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * In-JVM cache. ConcurrentHashMap rejects nulls, so a null key or value throws
 * NullPointerException.
 */
public class VMCache implements ICacheProvider {

	private final ConcurrentMap<String, Object> map = new ConcurrentHashMap<String, Object>();

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object get(String key) {
		return map.get(key);
	}

	public void remove(String key) {
		map.remove(key);
	}
}

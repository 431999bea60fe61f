/*
 * Intercepts calls to methods carrying one cache rule or a group of rules, and reads, stores or
 * evicts values through the provider returned by the cache manager. invoke sends each call to
 * single-rule handling, multi-rule handling or a plain proceed; develop mode bypasses caching
 * entirely. Each rule's key is made by parsing its key expression into KeyPair segments and
 * rendering them against the call arguments. Failures in key building and provider calls become
 * CacheException and are logged instead of rethrown, so the caller still gets the real method's
 * result.
 */
package com.lanterex.common.cache.interceptor;

import com.lanterex.common.cache.CacheException;
import com.lanterex.common.cache.ICacheProvider;
import com.lanterex.common.cache.annotation.Cache;
import com.lanterex.common.cache.annotation.Caches;
import com.lanterex.common.cache.config.SystemProperty;
import com.lanterex.common.cache.vm.CacheManager;
import com.lanterex.common.logger.Logger;
import com.lanterex.common.logger.LoggerFactory;
import com.lanterex.common.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Cache interceptor, get cache and put.
 */
public class CacheInterceptor implements MethodInterceptor {
	
	private static final Logger logger = LoggerFactory.getLogger(CacheInterceptor.class); 
	

	/**
	 * Methods with neither annotation proceed untouched, so the interceptor can sit on a whole
	 * bean without changing unannotated methods.
	 */
	public Object invoke(MethodInvocation invocation) throws Throwable {
	  
	    // Skip cache in develop mode.
	    if (SystemProperty.isDevelopMode()) {
	        return invocation.proceed();
	    }
	    
	    // Get annotation value.
	    Method method = invocation.getMethod();
	    Cache cache = method.getAnnotation(Cache.class);
	    Caches caches = method.getAnnotation(Caches.class);
	    
	    // Skip method.
	    if (cache == null && caches == null) {
	        // Skip
            return invocation.proceed();
	    }
	    logger.debug("进入受缓存管理的方法: {0}.{1}", method.getDeclaringClass().getName(), method.getName());
	    
	    Object retValue = null;
	    
        // Proccess single cache.
        if (cache != null) {
            retValue = processSingleCache(invocation);
        }
        
        // Proccess multi cache. 
        if (caches != null) {
            // When a method carries both annotations, both handlers run in this order and the
            // value from the multi-rule handler is the one returned.
            retValue = processMultiCache(invocation);
        }
        
        return retValue;
	}
	
	/**
	 * Handles a single rule. REMOVE runs the method and then evicts the key; CACHE returns a
	 * cached non-null value or runs the method and stores its result. cacheObject is not read
	 * here, so the stored value is always the return value.
	 */
	protected Object processSingleCache(final MethodInvocation invocation) throws Throwable {
	    
	    Object retVal = null;
	    
	    Method method = invocation.getMethod();
	    Cache cache = method.getAnnotation(Cache.class);
        final Cache.Mode mode = cache.mode();
        final String cacheKey;
        try {
            cacheKey = this.getCacheKey(cache, invocation);
        } catch (CacheException ce) {
            logger.warn("生成缓存Key错误，此方法不再接受缓存管理。method:{0}, message:{1}", method.getName(), ce.getMessage());
            // A key that cannot be built disables caching for this call only; the real method
            // still runs.
            return invocation.proceed();
        }
        
        switch(mode) {
	        // Eviction comes after the real call, so a method that throws leaves the cached entry
	        // in place.
	        case REMOVE: {
	            // 1. Invoke real method
	            retVal = invocation.proceed();
	            
	            // 2.Remove old data.
	            try {
	                this.removeCacheKey(cacheKey);
                } catch (CacheException e) {
                    logger.error("Exception: {0}", e);
                }
	            break;
	        }
	        case CACHE: {
	            // Load cache.
	            try {
                    retVal = this.getCacheObject(cacheKey);
                } catch (CacheException e) {
                    logger.error("Exception: {0}", e);
                    // A read failure is treated as a miss and falls through to the real method.
                    retVal = null;
                }
	            
	            // Regenerate cache.
	            if (retVal == null) {
	                // Load data source.
	                retVal = invocation.proceed();
	                try {
                        // A store failure is only logged; the freshly computed result is still
                        // returned.
                        this.putCacheObject(cacheKey, retVal);
                    } catch (CacheException e) {
                        logger.error("Exception: {0}", e);
                    }
	            }
	        }
        }
	    
	    return retVal;
	}
	
	/**
	 * Runs the method once, then applies each rule in declaration order. A rule whose key or store
	 * fails is logged and skipped, leaving the other rules and the return value unaffected. For
	 * CACHE rules, cacheObject -1 stores the return value; any other index stores that argument.
	 */
	protected Object processMultiCache(final MethodInvocation invocation) throws Throwable {
	    Method method = invocation.getMethod();
	    Caches caches = method.getAnnotation(Caches.class);
	    
	    // Call method.
	    Object retValue = invocation.proceed();
	    
	    // Proccess cahces
        for (Cache cache : caches.caches()) {
            String cacheKey = "";
            try {
                cacheKey = this.getCacheKey(cache, invocation);
                if (cache.mode() == Cache.Mode.REMOVE) {
                    try {
                        this.removeCacheKey(cacheKey);
                    } catch (CacheException e) {
                        logger.error("Exception: {0}", e);
                    }
                } else {
                    int index = cache.cacheObject();
                    // For example, cacheObject 1 with arguments (a, b) stores b; cacheObject 5
                    // with two arguments stores nothing.
                    if (index == -1) {
                        this.putCacheObject(cacheKey, retValue);
                    } else {
                        Object[] args = invocation.getArguments();
                        if (args != null && index < args.length) {
                            this.putCacheObject(cacheKey, args[index]);
                        }
                    }
                }
            } catch (CacheException ce) {
                logger.warn("缓存异常。method:{0}, message:{1}", method.getName(), ce.getMessage());
                continue;
            }
        }
        
        return retValue;
	}
	
	/**
	 * 放入缓存对象
	 * @param key
	 * @param cacheObject
	 * @throws CacheException
	 */
	protected void putCacheObject(String key, Object cacheObject) throws CacheException {
		logger.debug("将受缓存管理的对象放入缓存, Key:{0}, Object:{1}", key, cacheObject);
		// Nulls are never written, so an absent key and a null result look the same to readers.
		if (cacheObject == null) {
			// 不缓存空值
			return;
		}
		try {
			// The provider is looked up on every call, not held by the interceptor.
			ICacheProvider provider = CacheManager.getCacheProvider();
			provider.put(key, cacheObject);
		} catch (Exception e) {
			throw new CacheException("将数据放入缓存失败，Key:" + key, e);
		}
	}
	
	/**
	 * 加载缓存对象
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	protected Object getCacheObject(String key) throws CacheException {
		Object cachedObject = null;
		try {
			ICacheProvider provider = CacheManager.getCacheProvider();
			
			// 从缓存中读取对象
			cachedObject = provider.get(key);
		} catch (Exception ce) {
			throw new CacheException("从缓存中加载数据失败，Key：" + key, ce);
		}
		// A null result is logged as a failed load; the caller decides it is a miss.
		logger.debug("从缓存中加载缓存对象[{0}], Key:{1}", (cachedObject == null ? "失败" : "成功"), key);
		return cachedObject;
	}
	
	/**
	 * 移除缓存。
	 * @param key
	 * @throws CacheException
	 */
	protected void removeCacheKey(String key) throws CacheException {
		logger.debug("将受缓存管理的对象移除缓存, Key:{0}", key);
		ICacheProvider provider = CacheManager.getCacheProvider();
		try {
			provider.remove(key);
		} catch (Exception e) {
			throw new CacheException("移除缓存错误。Key:" + key, e);
		}
	}
	
	/**
	 * 获取Cache Key
	 * @param cache
	 * @param invocation
	 * @return
	 */
	protected String getCacheKey(Cache cache, MethodInvocation invocation) throws CacheException {
		// The key is the non-blank prefix followed by each parsed segment in order. For example,
		// prefix "loan:" with keyValue "appl${0}" and first argument "42" gives "loan:appl42".
		StringBuilder keyBuilder = new StringBuilder();
		if (StringUtils.isNotBlank(cache.keyPrefix())) {
			keyBuilder.append(cache.keyPrefix());
		}
		
		Object[] args = invocation.getArguments();
        List<KeyPair> list = parseKeyExpression(cache);
        for (KeyPair keyPair : list) {
            keyBuilder.append(keyPair.toString(args));
        }
		
		return keyBuilder.toString();
	}
	
	protected List<KeyPair> parseKeyExpression(Cache cache) throws CacheException {
	    List<KeyPair> list = new ArrayList<KeyPair>();
	    
	    try {
	        String key = cache.keyValue();
	        // A blank expression becomes one segment for argument 0, so the key is the prefix plus
	        // that argument's toString; with no arguments, KeyPair rendering fails.
	        if (StringUtils.isBlank(key)) {
	            KeyPair keyPair = new KeyPair();
	            keyPair.index = 0;
	            list.add(keyPair);
	            return list;
	        }

	        // Each pass consumes any leading literal text plus one placeholder; text after the
	        // last placeholder is handled by the pos1 < 0 branch.
	        while (key.length() > 0) {
	            KeyPair pair = new KeyPair();
	            int pos1 = key.indexOf("${");
	            // pos2 is the first closing brace anywhere in the remaining text. A placeholder
	            // with no closing brace, or a brace before it, makes substring throw, and the
	            // outer catch turns that into CacheException.
	            int pos2 = key.indexOf("}");
	            
	            // 一个El表达式都没有，直接作为Value
	            if (pos1 < 0) {
	                // Trailing literal text becomes a value-only segment with index -1, rendered
	                // as-is.
	                pair.value = key;
                    key = ""; // Quit
                    list.add(pair);
	                continue;
	            }
	            
	            // 索引值没有开始符号，前面有文本
	            if (pos1 > 0) {
	                pair.value = key.substring(0, pos1);
	            }
	            
	            // El表达式
	            String el = key.substring(pos1 + 2, pos2);
	            
	            // 检测是否包含分割符号
	            if (StringUtils.contains(el, ":")) {
	                // Preserving empty tokens means "${:code}" splits into "" and "code", leaving
	                // index -1 until the field branch sets it to 0. "${1:loanApplId}" gives index
	                // 1 and field loanApplId; a third token is ignored.
	                String[] els = StringUtils.splitByWholeSeparatorPreserveAllTokens(el, ":");
	                // 索引值
	                if (StringUtils.isNotBlank(els[0])) {
	                    try {
                            pair.index = Integer.parseInt(els[0].trim());
	                    } catch (Exception e) {
	                        // A non-numeric part before the colon is read as a field of argument
	                        // 0, so "${name:}" means argument 0's field name.
	                        pair.index = 0;
	                        pair.fieldName = els[0];
	                    }
	                }
	                
	                // 字段值
	                if (StringUtils.isNotBlank(els[1])) {
	                    if (pair.index == -1) {
	                        pair.index = 0;
	                    }
	                    pair.fieldName = els[1];
	                }
	                
	            } else {
	                // Parse index value
	                try {
	                    // For example, "${2}" gives index 2, while "${code}" falls to the catch
	                    // and means field code of argument 0.
	                    pair.index = Integer.parseInt(el.trim());
	                } catch (Exception e) {
	                    pair.index = 0;
                        pair.fieldName = el;
	                }
	            }
	            
	            // Resumes right after the closing brace consumed by this segment.
	            key = key.substring(pos2+1);
	            list.add(pair);
	        }
        } catch (Exception e) {
            throw new CacheException("解析Cache KeyPair错误。", e);
        }
	    
	    return list;
	}
	
}

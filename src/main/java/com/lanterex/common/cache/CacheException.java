/*
 * Checked exception raised while building cache keys or calling the cache provider, optionally
 * wrapping the cause.
 */
package com.lanterex.common.cache;

/**
 * Cache exception
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public CacheException(String message) {
        super(message);
    }
    
    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }

}

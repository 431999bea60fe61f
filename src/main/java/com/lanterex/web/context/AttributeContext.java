/*
 * Holds a process-wide key/value store behind static put, get and remove, all sharing one map
 * created lazily by a synchronized accessor; getAppPath reads the entry stored under APP_PATH.
 */
package com.lanterex.web.context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AttributeContext {

    public static final String APP_PATH = "com.sprite.library.web.context.Application.Path";

    private static ConcurrentMap<String, Object> map;

    public static <T> void put(String key, T value) {
        // ConcurrentHashMap rejects nulls, so a null key or value throws NullPointerException.
        context().put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        return (T) context().get(key);
    }

    public static void remove(String key) {
        context().remove(key);
    }

    private static synchronized <T> ConcurrentMap<String, Object> context() {
        if (map == null) {
            map = new ConcurrentHashMap<String, Object>();
        }
        return map;
    }

    public static String getAppPath() {
        return AttributeContext.<String>get(AttributeContext.APP_PATH);
    }

}

package com.lanterex.common.cache;

/**
 * Cache provider.
 */
public interface ICacheProvider {


    /**
     * Put cache value
     * @param key
     * @param value
     * @throws Exception
     */
    public void put(String key, Object value) throws Exception;

    /**
     * Get cache value
     * @param key
     * @return
     * @throws Exception
     */
    public Object get(String key) throws Exception;

    /**
     * Remove cache value.
     * @param key
     * @throws Exception
     */
    public void remove(String key) throws Exception;

}

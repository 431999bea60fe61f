package com.lanterex.common.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define many Cache annotation.
 */
@Target({ElementType.METHOD}) 
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Caches {


	/**
	 * Cache annotation.
	 * @see Cache
	 * @return
	 */
    public Cache[] caches();

}

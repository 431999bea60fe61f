package com.lanterex.common.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 需要缓存的方法定义。
 * 分两中类型：本地缓存、服务器端缓存。
 */
@Target({ElementType.METHOD}) 
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Cache {
	
	// REMOVE deletes the key and CACHE stores a value. Inside Caches, every entry runs after the
	// method returns, so a REMOVE deletes the entry only after the update has succeeded.
	public static enum Mode {REMOVE, CACHE};
	public static enum Type {JVM, MEM};
	
	/**
	 * 缓存方式
	 */
	public Mode mode() default Mode.CACHE;
	
	/**
	 * 缓存类型
	 * 可选值为{@link Type#JVM}、{@link Type#MEM}
	 */
	public Type type() default Type.MEM; 
	
	/**
	 * 缓存Key前缀定义
	 * @return
	 */
	public String keyPrefix() default ""; 
	
	/**
	 * Key值定义。
	 * <pre>
	 * 一个定义关键字: ${index:key}
	 * 1. ${index} 取指定参数的对象值,并取toString()方法返回值
	 * 2. ${index:key} 取办切点方法参数中指定参数的属性值
	 * 3. 凭借示例：abc${1:loanApplId}abc${3}abc ，例如loanApplId为2000032，key即为abc2000032abcxxxx.toString()abc
	 * </pre>
	 * @return
	 */
	public String keyValue(); 
	
	/**
	 * 缓存哪一个参数。
	 * 1. 默认缓存返回对象数据
	 * 2. 整数值表示需要缓存哪个方法参数。索引从0开始。  
	 * @return
	 */
    public int cacheObject() default -1;
	
}

package com.lanterex.common.validate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 验证
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Validate {
	/**
	 * 验证规则
	 * @return
	 */
	public String rule() default "";
	
	/**
	 * 验证规则的正则表达式
	 * @return
	 */
	public String regexp() default "";
	
	/**
	 * 注释
	 * @return
	 */
	public String comment() default "";
}

/*
 * One segment of a cache key: optional literal text, then an optional reference to a call argument
 * or to one field of that argument. toString(args) renders the literal and, when index is not -1,
 * appends the argument's toString or the named field's value. A missing argument raises
 * CacheException, so the interceptor skips caching for that call.
 */
package com.lanterex.common.cache.interceptor;

import com.lanterex.common.cache.CacheException;
import com.lanterex.common.logger.Logger;
import com.lanterex.common.logger.LoggerFactory;
import com.lanterex.common.utils.ReflectUtils;
import com.lanterex.common.utils.StringUtils;

import java.lang.reflect.Field;

class KeyPair {

    private static final Logger logger = LoggerFactory.getLogger(KeyPair.class);

    /**
     * -1 marks a literal-only segment; the parser sets 0 or higher for argument references.
     */
    public int index = -1;
    
    public String fieldName;
    
    public String value;

    public String toString(Object[] args) throws CacheException {
        StringBuilder builder = new StringBuilder();
        
        builder.append(this.value == null ? "" : this.value); 
        if (this.index == -1) {
            return builder.toString();
        }
        
        // Parse index value
        Object target = null;
        // An index past the argument list and a null argument both leave target null and fail the
        // key.
        if (args != null && args.length > 0 && this.index < args.length) {
            target = args[this.index];
        }
        
        // 找不到指定的参数
        if (target == null) {
            logger.error("无法定位指定的方法参数, 参数索引:{0}, 字段名称:{1}", this.index, this.fieldName);
            throw new CacheException("缓存Key生成器无法定位指定的方法参数, 参数索引:" + this.index);
        }
        
        // 提取参数的字段值
        if (StringUtils.isNotBlank(this.fieldName)) {
            Field field = ReflectUtils.getDeclaredField(target.getClass(), this.fieldName);
            // If no field with that name is found, nothing is appended and no error is raised, so
            // the key lacks that part.
            if (field != null) {
                field.setAccessible(true);
                try {
                    // A null field value makes toString throw, which is reported as
                    // CacheException.
                    builder.append(field.get(target).toString());
                } catch (Exception e) {
                    logger.error("缓存配置错误, 不能在指定的参数中获取缓存表达式的值, tartget：{0}， field:{1}"
                            , target.getClass().getName(), this.fieldName);
                    throw new CacheException("缓存配置错误, 不能在指定的参数中获取缓存表达式的值。", e);
                }
            }
        } else {
            builder.append(target.toString());
        }
        return builder.toString();
    }
}

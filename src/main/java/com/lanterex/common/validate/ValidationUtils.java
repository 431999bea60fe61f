/*
 * Validates an object with a Validation built once per class name and kept in a named VM cache, so
 * annotations are scanned only the first time a class is validated; the result is stored on the
 * object itself.
 */
package com.lanterex.common.validate;

import com.lanterex.common.cache.vm.CacheManager;
import com.lanterex.common.cache.vm.VMCache;

/**
 * 验证
 *
 */
public class ValidationUtils {
	private static final String VALIDATION_RULES_POOL = "com.sprite.validation_rule_pool_name";
	
	public static <T> void validate(T data) {
		Validation validation = getValidation(data);
		validation.validate(data);
	}
	
	private static <T> Validation getValidation(T data) {
		VMCache cache = CacheManager.getInstance().getCache(VALIDATION_RULES_POOL);
		Validation validation = (Validation) cache.get(data.getClass().getName());
		if(validation == null) {
			validation = new Validation();
			validation.initialValidateRule(data);
			cache.put(data.getClass().getName(), validation);
		}
		return validation;
	}
	
	public static boolean phoneNumberValidation(String phone) {
		// A fresh Validation is used here, since the phone check reads none of the rule maps.
		Validation validation = new Validation();
		return validation.phoneNumberValidation(phone);
	}
}

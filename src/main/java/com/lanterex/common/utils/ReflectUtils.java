package com.lanterex.common.utils;

import java.lang.reflect.Field;

public class ReflectUtils {

	/**
	 * The field of that name declared on the class or one of its superclasses, or null when there
	 * is none.
	 */
	public static Field getDeclaredField(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// Look in the superclass.
			}
		}
		return null;
	}
}

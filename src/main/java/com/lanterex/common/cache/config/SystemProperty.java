package com.lanterex.common.cache.config;

public class SystemProperty {

	/**
	 * True when the JVM system property develop.mode is "true".
	 */
	public static boolean isDevelopMode() {
		return Boolean.getBoolean("develop.mode");
	}
}

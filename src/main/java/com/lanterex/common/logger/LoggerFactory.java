/*
 * Returns a new Logger named by the class's fully qualified name on every call.
 */
package com.lanterex.common.logger;

public class LoggerFactory {

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getName());
	}
}

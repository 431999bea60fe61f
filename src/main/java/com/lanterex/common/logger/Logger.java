/*
 * Forwards each call to the java.util.logging logger of the same name, mapping debug, info, warn
 * and error to FINE, INFO, WARNING and SEVERE with the arguments as record parameters.
 */
package com.lanterex.common.logger;

import java.util.logging.Level;

/**
 * Logger that hands on to java.util.logging. Patterns take their arguments in MessageFormat's
 * {0} form.
 */
public class Logger {

	private final java.util.logging.Logger logger;

	/**
	 * Package-private, so instances come through LoggerFactory.
	 */
	Logger(String name) {
		this.logger = java.util.logging.Logger.getLogger(name);
	}

	public void debug(String pattern, Object... args) {
		logger.log(Level.FINE, pattern, args);
	}

	public void info(String pattern, Object... args) {
		logger.log(Level.INFO, pattern, args);
	}

	public void warn(String pattern, Object... args) {
		logger.log(Level.WARNING, pattern, args);
	}

	public void error(String pattern, Object... args) {
		logger.log(Level.SEVERE, pattern, args);
	}
}

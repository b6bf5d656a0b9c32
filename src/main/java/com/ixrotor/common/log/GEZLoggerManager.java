/*
 * Maps module log levels onto java.util.logging levels and writes to the logger named after the
 * module.
 */
package com.ixrotor.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 按模块名记录日志，级别对应java.util.logging的级别。
 */
public class GEZLoggerManager {
	public static final int LOGLEVEL_ERROR = 1;
	public static final int LOGLEVEL_WARNING = 2;
	public static final int LOGLEVEL_DEBUG = 3;

	public static void log(String module, int level, String message) {
		// Debug and any unknown level both log at FINE.
		Level julLevel = Level.FINE;
		if (level == LOGLEVEL_ERROR) {
			julLevel = Level.SEVERE;
		} else if (level == LOGLEVEL_WARNING) {
			julLevel = Level.WARNING;
		}
		Logger.getLogger(module).log(julLevel, message);
	}
}

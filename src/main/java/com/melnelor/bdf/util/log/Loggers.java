/*
 * Static log4j helpers that log under the caller's class, or under Loggers when no caller is
 * given.
 */
package com.melnelor.bdf.util.log;

import org.apache.log4j.Logger;

/**
 * 日志工具，通过log4j按调用者的类记录日志
 */
public class Loggers {

	private static Logger getLogger(Object caller) {
		// Passing an instance, not a class, is needed: a null caller falls back to this class's
		// logger.
		return Logger.getLogger(caller == null ? Loggers.class : caller.getClass());
	}

	public static void info(Object caller, String message) {
		getLogger(caller).info(message);
	}

	public static void info(String message) {
		getLogger(null).info(message);
	}

	public static void warn(Object caller, String message) {
		getLogger(caller).warn(message);
	}

	public static void error(Object caller, String message) {
		getLogger(caller).error(message);
	}

	public static void error(Object caller, Throwable throwable) {
		// The throwable is passed as well as its message, so log4j writes the stack trace.
		getLogger(caller).error(throwable.getMessage(), throwable);
	}

	public static void error(Throwable throwable) {
		error(null, throwable);
	}

	public static void debug(String message) {
		getLogger(null).debug(message);
	}
}

/*
 * Base unchecked exception of the framework, so callers need not declare it.
 */
package com.melnelor.bdf.util.exception;

/**
 * 框架异常
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}

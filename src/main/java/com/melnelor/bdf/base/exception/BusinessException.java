/*
 * Unchecked exception carrying a message for a failed business rule.
 */
package com.melnelor.bdf.base.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}
}

/*
 * Unchecked TreException for badly formatted input. Both constructors just pass message, optional
 * cause and error code up.
 */
package com.fy.tre.exception;

/**
 * 格式错误异常
 */
public class FormatErrorException extends TreException {

	private static final long serialVersionUID = 1L;

	public FormatErrorException(String message, ErrorCode errorCode) {
		super(message, errorCode);
	}

	public FormatErrorException(String message, Throwable cause, ErrorCode errorCode) {
		super(message, cause, errorCode);
	}
}

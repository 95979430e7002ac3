/*
 * Unchecked TreException for invalid parameters. Its constructors only forward message, cause and
 * error code.
 */
package com.fy.tre.exception;

/**
 * 参数异常
 */
public class ParamException extends TreException {

	private static final long serialVersionUID = 1L;

	public ParamException(String message, ErrorCode errorCode) {
		super(message, errorCode);
	}

	public ParamException(String message, Throwable cause, ErrorCode errorCode) {
		super(message, cause, errorCode);
	}
}

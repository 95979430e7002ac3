/*
 * Unchecked base exception that pairs a message and optional cause with an ErrorCode fixed at
 * construction.
 */
package com.fy.tre.exception;

/**
 * 平台异常的基类，携带错误码
 */
public class TreException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and set by both constructors. A null passed in is stored as null.
	 */
	private final ErrorCode errorCode;

	public TreException(String message, ErrorCode errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public TreException(String message, Throwable cause, ErrorCode errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}

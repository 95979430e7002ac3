/*
 * Unchecked TreException raised for node-side failures, such as a failed global-config request,
 * keeping message, cause and error code.
 */
package com.fy.tre.exception;

/**
 * Java节点异常
 */
public class JavaNodeException extends TreException {

	private static final long serialVersionUID = 1L;

	public JavaNodeException(String message, ErrorCode errorCode) {
		super(message, errorCode);
	}

	public JavaNodeException(String message, Throwable cause, ErrorCode errorCode) {
		super(message, cause, errorCode);
	}
}

/*
 * Unchecked TreException for failed tool-shop lookups, carrying message, optional cause and error
 * code.
 */
package com.fy.tre.exception;

/**
 * 工具商店异常
 */
public class ShopException extends TreException {

	private static final long serialVersionUID = 1L;

	public ShopException(String message, ErrorCode errorCode) {
		super(message, errorCode);
	}

	public ShopException(String message, Throwable cause, ErrorCode errorCode) {
		super(message, cause, errorCode);
	}
}

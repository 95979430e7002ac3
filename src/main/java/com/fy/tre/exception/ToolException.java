/*
 * Unchecked TreException for tool failures. One constructor also writes the tool, version and band
 * IDs into the message.
 */
package com.fy.tre.exception;

/**
 * 工具异常，可在消息中带上出错工具的ID、版本ID和乐队ID
 */
public class ToolException extends TreException {

	private static final long serialVersionUID = 1L;

	public ToolException(String message, ErrorCode errorCode) {
		super(message, errorCode);
	}

	public ToolException(String message, Throwable cause, ErrorCode errorCode) {
		super(message, cause, errorCode);
	}

	/**
	 * Adds a fixed suffix. For example, IDs 7, null and 8 give " (toolID=7, toolVersionID=null,
	 * bandID=8)".
	 */
	public ToolException(String message, Throwable cause, ErrorCode errorCode, Long toolID, Long toolVersionID, Long bandID) {
		super(message + " (toolID=" + toolID + ", toolVersionID=" + toolVersionID + ", bandID=" + bandID + ")", cause, errorCode);
	}
}

package com.fy.wetoband.tool.response;

/**
 * 响应状态代码
 */
public class ResponseCode {

	/** 1：成功 */
	public static final int success = 1;
	/** 0：失败 */
	public static final int fail = 0;
}

/*
 * Thin wrapper over the servlet API. getStringParameter returns the first value of a repeated
 * parameter.
 */
package com.fy.wetoband.utils;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * 获取请求参数，不存在时返回null
	 */
	public static String getStringParameter(HttpServletRequest request, String name) {
		return request.getParameter(name);
	}
}

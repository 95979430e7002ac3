/*
 * Static helpers for null-or-empty checks and for rebuilding the node's base URL from a request.
 */
package com.fy.javanode.utils;

import javax.servlet.http.HttpServletRequest;

public class StringUtil {

	/**
	 * null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * 项目访问路径，如 http://localhost:8080/javanode
	 */
	public static String getProjectPath(HttpServletRequest request) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
	}
}

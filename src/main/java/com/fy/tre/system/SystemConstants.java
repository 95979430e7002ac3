/*
 * Holds node-wide settings as mutable public statics without synchronization, which read as null
 * until startup or the first request assigns them. The URLs serve as prefixes, as in ToolService
 * appending a query path to TOOLSHOP_URL.
 */
package com.fy.tre.system;

import java.util.Map;

import org.apache.http.client.HttpClient;
import org.dom4j.Document;

/**
 * 系统常量，由SystemInit和UrlFilter在启动和首个请求时赋值
 */
public class SystemConstants {

	/** 主节点地址 */
	public static String MAIN_NODE_URL;
	/** 本节点地址 */
	public static String HOST;
	public static String WTBCORE_URL;
	public static String TOOLSHOP_URL;
	public static String GATEWAY_URL;
	public static String WTB_EXCEPTION_URL;
	public static String OPENINTERFACE_URL;
	/** 项目访问路径：scheme://host:port/context */
	public static String PROJECT_PATH;
	/** 项目在Tomcat中的真实路径 */
	public static String TOMCAT_PATH;

	/**
	 * RestTemplateUtil.init wraps this client, so it must be set before that call.
	 */
	public static HttpClient HTTP_CLIENT;
	/** 运行时工具返回值 */
	public static Map<String, Object> RETURN_VALUE_MAP;
	/** callToolConfig.xml */
	public static Document CALL_TOOL_CONFIG;
}

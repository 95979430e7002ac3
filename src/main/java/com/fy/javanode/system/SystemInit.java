/*
 * Loads config.properties at startup and copies its settings into static fields of
 * SystemConstants: node and service URLs, an HTTP client with the configured timeouts, an empty
 * map for tool return values, and the parsed callToolConfig.xml document. start has to run before
 * code that reads those fields; stop only logs. Failures are logged and not rethrown, so startup
 * goes on with whatever fields were set before the failure.
 */
package com.fy.javanode.system;

import com.fy.tre.http.RestTemplateUtil;
import com.fy.tre.system.SystemConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 系统的一些初始化设置。
 */
public class SystemInit {

	protected static Logger logger = LoggerFactory.getLogger(SystemInit.class);

	/**
	 * 系统关闭执行的方法。
	 */
	public void stop() {
		logger.info("系统关闭");
	}

	/**
	 * 加载配置文件。
	 */
	public void start() {
		logger.info("系统启动");
		try {
			// 获取并解析配置文件
			Properties properties = PropertiesLoaderUtils.loadAllProperties("config.properties");
			// An empty result only logs an error. The lookups below then leave URLs null or at
			// their current defaults.
			if (properties.isEmpty()) {
				logger.error("!!!!!!!!!!! config.properties 文件为空, 请检查文件是否部署到 Tomcat。 !!!!!!!!!!!!");
			}

			// 主节点地址
			SystemConstants.MAIN_NODE_URL = properties.getProperty("MAIN_NODE_URL");

			// 节点地址
			SystemConstants.HOST = properties.getProperty("HOST");

			// 获取各个系统的地址
			SystemConstants.WTBCORE_URL = properties.getProperty("WTBCORE_URL", SystemConstants.WTBCORE_URL);
			// TOOL_SHOP_URL, WTB_EXCEPTION_URL and OPENINTERFACE_URL have no fallback and become
			// null when the key is absent. WTBCORE_URL and GATEWAY_URL keep their current value
			// instead.
			SystemConstants.TOOLSHOP_URL = properties.getProperty("TOOL_SHOP_URL");
			SystemConstants.GATEWAY_URL = properties.getProperty("GATEWAY_URL", SystemConstants.GATEWAY_URL);
			SystemConstants.WTB_EXCEPTION_URL = properties.getProperty("WTB_EXCEPTION_URL");
			SystemConstants.OPENINTERFACE_URL = properties.getProperty("OPENINTERFACE_URL");

			// 设置httpclient的超时时间
			int HTTP_CONN_REQUEST_TIMEOUT_MS = Integer.valueOf(properties.getProperty("HTTP_CONN_REQUEST_TIMEOUT_SECOND", "60")) * 1000;
			// Each setting is in seconds, defaults to 60, and is converted to milliseconds; a
			// value of 5 gives 5000. A non-numeric value throws NumberFormatException, which the
			// IOException handler below does not catch.
			int HTTP_CONN_TIMEOUT_MS = Integer.valueOf(properties.getProperty("HTTP_CONN_TIMEOUT_SECOND", "60")) * 1000;
			int HTTP_SOCKET_TIMEOUT_MS = Integer.valueOf(properties.getProperty("HTTP_SOCKET_TIMEOUT_SECOND", "60")) * 1000;
			RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(HTTP_CONN_REQUEST_TIMEOUT_MS)
					.setConnectTimeout(HTTP_CONN_TIMEOUT_MS).setSocketTimeout(HTTP_SOCKET_TIMEOUT_MS).build();
			// The client is kept in SystemConstants so that other code reuses it with these
			// timeouts.
			SystemConstants.HTTP_CLIENT = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();

			// 运行时工具返回值的map
			SystemConstants.RETURN_VALUE_MAP = new HashMap<String, Object>();

			// 初始化restTemplate
			RestTemplateUtil.init();

			// 读取工具调用工具所配置的信息
			InputStream inputStream = null;
			try {
				inputStream = this.getClass().getClassLoader().getResourceAsStream("callToolConfig.xml");
				// Any failure to find, read or parse the file is only logged. CALL_TOOL_CONFIG is
				// left unchanged and startup continues.
				SystemConstants.CALL_TOOL_CONFIG = new SAXReader().read(inputStream);
			} catch (Exception e) {
				logger.error("读取工具配置信息时发生异常", e);
			} finally {
				// The stream is closed in finally, so it is released whether or not parsing
				// succeeded.
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error("关闭inputStream时发生异常", e);
					}
				}
			}
		} catch (IOException e) {
			logger.error("配置文件有误，请检测", e);
		}
	}

}

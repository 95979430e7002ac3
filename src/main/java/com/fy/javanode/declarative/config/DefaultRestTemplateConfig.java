/*
 * Sets fixed defaults in milliseconds and leaves the interceptor and error handler null, so
 * getRestTemplate adds neither.
 */
package com.fy.javanode.declarative.config;

/**
 * 没有@Config时使用的配置：连接超时10秒，读取超时60秒
 */
public class DefaultRestTemplateConfig extends RestTemplateConfig {

	public DefaultRestTemplateConfig() {
		connectionTimeoutMS = 10000;
		socketTimeoutMS = 60000;
	}
}

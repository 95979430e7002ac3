/*
 * Lets an API interface or method pick a RestTemplateConfig subclass together with its timeouts,
 * request interceptor and error handler.
 */
package com.fy.javanode.declarative.annotation;

import com.fy.javanode.declarative.config.DefaultRestTemplateConfig;
import com.fy.javanode.declarative.config.RestTemplateConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * RestTemplate配置。超时以秒为单位；requestInterceptor和errorHandler的默认值表示未设置，不会被实例化
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Config {
	// Equals the requestInterceptor() default, so a comparison with it tells whether an
	// interceptor was chosen.
	Class<? extends ClientHttpRequestInterceptor> DEFAULT_REQUEST_INTERCEPTOR = ClientHttpRequestInterceptor.class;

	// Equals the errorHandler() default and serves the same check for the error handler.
	Class<? extends ResponseErrorHandler> DEFAULT_ERROR_HANDLER = ResponseErrorHandler.class;

	// DefaultRestTemplateConfig sets 10 and 60 seconds in its own constructor.
	Class<? extends RestTemplateConfig> config() default DefaultRestTemplateConfig.class;

	// Seconds; the default of 10 matches the 10000 ms in DefaultRestTemplateConfig.
	int connectionTimeout() default 10;

	// Seconds; the default of 60 matches the 60000 ms in DefaultRestTemplateConfig.
	int socketTimeout() default 60;

	Class<? extends ClientHttpRequestInterceptor> requestInterceptor() default ClientHttpRequestInterceptor.class;

	Class<? extends ResponseErrorHandler> errorHandler() default ResponseErrorHandler.class;
}

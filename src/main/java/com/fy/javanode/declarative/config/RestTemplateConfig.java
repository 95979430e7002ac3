/*
 * Holds timeouts, an optional interceptor and an optional error handler. On the first
 * getRestTemplate call it builds one RestTemplate from them and then returns that same instance.
 * Setters only take effect if called before that first call; later changes never reach the
 * template.
 */
package com.fy.javanode.declarative.config;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.util.Arrays;

import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * 声明式接口所用RestTemplate的配置。A custom config extends this class and needs a public
 * no-arg constructor; the RestTemplate is built from the settings on first use.
 */
public abstract class RestTemplateConfig {

	/**
	 * Milliseconds. A subclass that sets neither timeout leaves both at 0, which the
	 * HttpComponents factory treats as no timeout.
	 */
	protected int connectionTimeoutMS;
	protected int socketTimeoutMS;
	protected ClientHttpRequestInterceptor requestInterceptor;
	protected ResponseErrorHandler errorHandler;
	/**
	 * Stays null until the first getRestTemplate call.
	 */
	private RestTemplate restTemplate;

	public void setConnectionTimeoutMS(int connectionTimeoutMS) {
		this.connectionTimeoutMS = connectionTimeoutMS;
	}

	public void setSocketTimeoutMS(int socketTimeoutMS) {
		this.socketTimeoutMS = socketTimeoutMS;
	}

	public void setRequestInterceptor(ClientHttpRequestInterceptor requestInterceptor) {
		this.requestInterceptor = requestInterceptor;
	}

	public void setErrorHandler(ResponseErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * synchronized, so concurrent first calls still build only one template.
	 */
	public synchronized RestTemplate getRestTemplate() {
		if (restTemplate == null) {
			HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
			factory.setConnectTimeout(connectionTimeoutMS);
			factory.setReadTimeout(socketTimeoutMS);
			RestTemplate template = new RestTemplate(factory);
			// JSON first, so that a body sent without a content type is sent as JSON.
			FastJsonHttpMessageConverter json = new FastJsonHttpMessageConverter();
			// With MediaType.ALL listed, this converter accepts any content type it is offered.
			json.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON, MediaType.ALL));
			template.getMessageConverters().add(json);
			// A null interceptor adds nothing, and requests go out unchanged.
			if (requestInterceptor != null) {
				template.getInterceptors().add(requestInterceptor);
			}
			// A null handler keeps RestTemplate's default, which throws on 4xx and 5xx responses.
			if (errorHandler != null) {
				template.setErrorHandler(errorHandler);
			}
			// The template is published only after full setup.
			restTemplate = template;
		}
		return restTemplate;
	}
}

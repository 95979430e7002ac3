package com.fy.tre.http;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.fy.tre.system.SystemConstants;

import java.util.Arrays;

import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 共享的RestTemplate，建立在SystemInit创建的HttpClient之上
 */
public class RestTemplateUtil {

	private static RestTemplate restTemplate;

	public static void init() {
		RestTemplate template = new RestTemplate(new HttpComponentsClientHttpRequestFactory(SystemConstants.HTTP_CLIENT));
		// Added after the String converter, so String bodies stay text and other types are read as
		// JSON; JSON comes first so that a body sent without a content type is sent as JSON.
		FastJsonHttpMessageConverter json = new FastJsonHttpMessageConverter();
		json.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON, MediaType.ALL));
		template.getMessageConverters().add(json);
		restTemplate = template;
	}

	public static RestTemplate getRestTemplate() {
		return restTemplate;
	}
}

/*
 * Turns each call on a declarative API proxy into one HTTP exchange. invoke answers Object's
 * methods itself and otherwise looks up or creates one HttpMethodHandler per Method in
 * methodHandlerContainer. The handler reads @Request and the parameter annotations once. On every
 * call it passes the URL and each fixed parameter through replace with the arguments, appends
 * query parameters, builds an entity when hasBody() holds, and returns the body of the exchange
 * made on configInstance's RestTemplate.
 */
package com.fy.javanode.declarative.invocationHandler;

import com.fy.javanode.declarative.annotation.Request;
import com.fy.javanode.declarative.utils.AnnotationUtil;
import com.fy.javanode.utils.Assert;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;
import com.fy.wetoband.tool.AbstractTool;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpEntity;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * 声明式HTTP接口的调用处理器：每次方法调用变成一次由注解构建的HTTP请求。
 */
public class DeclarativeInvocationHandler extends BaseInvocationHandler {

	/**
	 * Proxy passes null args for a method without parameters; this shared empty array replaces it.
	 */
	private static final Object[] NO_ARGS = new Object[0];

	public DeclarativeInvocationHandler(Class<?> clazz, AbstractTool tool) {
		super(clazz);
		this.tool = tool;
	}

	@Override
	public Object invoke(Method method, Object[] args) throws IOException {
		if (method.getDeclaringClass() == Object.class) {
			// equals and toString are answered here, not sent.
			if (method.getName().equals("equals")) {
				// Equal only to a proxy backed by this same handler; two proxies from two
				// getProxyInstance calls are never equal, because each has its own handler.
				return args[0] != null && Proxy.isProxyClass(args[0].getClass()) && Proxy.getInvocationHandler(args[0]) == this;
			}
			return "HttpApi proxy of " + declarativeApi.getName();
		}
		// Built on the first call of the method, when the running tool is on the thread.
		MethodHandler handler = methodHandlerContainer.computeIfAbsent(method, HttpMethodHandler::new);
		return handler.handler(args == null ? NO_ARGS : args);
	}

	/**
	 * One instance per interface method; its state is fixed when it is built and reused by every
	 * later call.
	 */
	class HttpMethodHandler extends MethodHandler {

		private final String url;

		HttpMethodHandler(Method method) {
			super(method);
			Request request = AnnotationUtil.getAnnotation(method, Request.class);
			// A method without @Request fails here with BUILD_URL_ERROR on its first call.
			Assert.notNull(request, new FormatErrorException(declarativeApi.getName() + "." + method.getName() + "没有@Request注解", ErrorCode.BUILD_URL_ERROR));
			url = request.url();
			parseAnnotationFromArgs();
			Class<?>[] types = method.getParameterTypes();
			// Finds the HttpEntity parameter; when there are several, the last one wins.
			for (int i = 0; i < types.length; i++) {
				if (HttpEntity.class.isAssignableFrom(types[i])) {
					entityIndex = i;
				}
			}
		}

		@Override
		Object handler(Object[] args) {
			// The URL is encoded as it stands; each query value is then encoded whole, "+" included.
			UriComponentsBuilder builder = UriComponentsBuilder.fromUri(UriComponentsBuilder.fromHttpUrl(replace(url, args)).build().encode().toUri());
			// UriUtils.encode escapes every reserved character, so the value "a b+c" is sent as
			// a%20b%2Bc.
			queryParam.forEach((name, value) -> builder.queryParam(UriUtils.encodeQueryParam(name, StandardCharsets.UTF_8), UriUtils.encode(value, StandardCharsets.UTF_8)));
			for (String fixed : fixedParams) {
				// The limit of 2 keeps later = signs in the value: "q=a=b" gives name q and value
				// a=b, and "flag" gives an empty value.
				String[] pair = replace(fixed, args).split("=", 2);
				builder.queryParam(UriUtils.encodeQueryParam(pair[0], StandardCharsets.UTF_8), UriUtils.encode(pair.length > 1 ? pair[1] : "", StandardCharsets.UTF_8));
			}
			HttpEntity<?> entity = hasBody() ? buildRestTemplateEntity(args) : null;
			// A void method maps to Void.class because exchange needs a body class; the body is
			// then null.
			Class<?> type = returnType == void.class ? Void.class : returnType;
			// build(true) marks the components as already encoded, so the escapes made above are
			// not encoded a second time.
			return configInstance.getRestTemplate().exchange(builder.build(true).toUri(), httpMethod, entity, type).getBody();
		}
	}
}

/*
 * Wraps an API interface in a JDK dynamic proxy that sends every call to a new
 * DeclarativeInvocationHandler bound to the given tool.
 */
package com.fy.javanode.declarative;

import com.fy.javanode.declarative.invocationHandler.DeclarativeInvocationHandler;
import com.fy.wetoband.tool.AbstractTool;

import java.lang.reflect.Proxy;

import org.springframework.stereotype.Component;

/**
 * 为声明式HTTP接口生成代理
 */
@Component
public class Declarative {

	@SuppressWarnings("unchecked")
	public <T> T getProxyInstance(Class<T> type, AbstractTool tool) {
		// newProxyInstance throws IllegalArgumentException unless type is an interface.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new DeclarativeInvocationHandler(type, tool));
	}
}

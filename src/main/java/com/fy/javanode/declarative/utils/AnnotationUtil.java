/*
 * Reflection helpers over annotations on API types and methods. The @Request getters fall back to
 * GET and to no params when the annotation is absent.
 */
package com.fy.javanode.declarative.utils;

import com.fy.javanode.declarative.annotation.Placeholder;
import com.fy.javanode.declarative.annotation.Request;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;

import org.springframework.http.HttpMethod;

/**
 * 读取声明式接口（Class）及其方法（Method）上的注解
 */
public class AnnotationUtil {

	private static final String[] NO_PARAMS = new String[0];

	/**
	 * element must be an AnnotatedElement such as a Class, Method or Parameter, or the cast throws
	 * ClassCastException.
	 */
	public static <T extends Annotation> T getAnnotation(Object element, Class<T> type) {
		return ((AnnotatedElement) element).getAnnotation(type);
	}

	/**
	 * The same cast rule applies as in getAnnotation.
	 */
	public static boolean isAnnotationPresent(Object element, Class<? extends Annotation> type) {
		return ((AnnotatedElement) element).isAnnotationPresent(type);
	}

	/**
	 * Returns null when the interface sets no delimiters of its own.
	 */
	public static Placeholder getPlaceholderAnnotation(Class<?> clazz) {
		return clazz.getAnnotation(Placeholder.class);
	}

	public static HttpMethod getHttpMethodFromAnnotationOfMethod(Method method) {
		Request request = method.getAnnotation(Request.class);
		return request == null ? HttpMethod.GET : request.method();
	}

	public static String[] getParamsFromAnnotationOfMethod(Method method) {
		Request request = method.getAnnotation(Request.class);
		return request == null ? NO_PARAMS : request.params();
	}
}

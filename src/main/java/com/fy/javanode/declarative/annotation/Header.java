/*
 * Declares request headers on an interface or a method; repeated uses are collected into Headers.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求头，value()中可有占位符
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Headers.class)
public @interface Header {
	String name();

	// In EchoApi, the value |words| makes the words argument the value of X-Words.
	String value();
}

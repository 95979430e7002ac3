/*
 * Retained at runtime so the proxy can read it from a method or from a parameter.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求体：方法上为可含占位符的内容，参数上为该参数本身
 */
@Target({ ElementType.METHOD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface Body {
	// Empty by default, so @Body on a parameter needs no value.
	String value() default "";
}

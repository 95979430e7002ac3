/*
 * Allowed on types only, so each API interface can choose its own placeholder delimiters.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 占位符的前后分隔符，作为正则片段使用
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Placeholder {
	// Regex metacharacters such as | must be escaped to match literally.
	String before();

	String after();
}

/*
 * DeclarativeInvocationHandler rejects a method that lacks this annotation when the method is
 * first called.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.http.HttpMethod;

/**
 * 方法对应的请求：url中可有占位符，params()为固定的name=value查询参数
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Request {
	String url();

	// GET when no method is set.
	HttpMethod method() default HttpMethod.GET;

	// Each entry is split at the first =; EchoApi sends words=|words|.
	String[] params() default {};
}

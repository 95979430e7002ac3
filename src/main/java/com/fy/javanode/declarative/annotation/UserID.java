/*
 * A runtime-retained flag that can sit on an API interface or on one of its methods.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 把工具的用户ID作为查询参数name()发送
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface UserID {
	// Left at userID unless another parameter name is given.
	String name() default "userID";
}

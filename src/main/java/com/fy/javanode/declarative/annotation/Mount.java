/*
 * Retained at runtime on parameters only; EchoApi mounts server and words this way.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 把参数挂载到名为value()的占位符
 */
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface Mount {
	// The bare placeholder name, e.g. server for |server|.
	String value();
}

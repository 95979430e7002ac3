/*
 * Imports HttpApiRegister into a Spring context when placed on a type. packages defaults to a
 * single empty string.
 */
package com.fy.javanode.declarative.annotation;

import com.fy.javanode.declarative.utils.HttpApiRegister;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(HttpApiRegister.class)
public @interface EnableHttpApi {
	String[] packages() default {""};
	
}

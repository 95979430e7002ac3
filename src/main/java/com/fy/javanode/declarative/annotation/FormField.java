/*
 * Declares form fields of a method's request; because it is repeatable, several uses on one method
 * are stored inside FormFields.
 */
package com.fy.javanode.declarative.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表单字段。type 1：普通参数，value()中可有占位符；type 2：文件，value()中的占位符指向挂载的文件参数
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(FormFields.class)
public @interface FormField {
	String name();

	String value();

	// Leaving type out gives 1.
	int type() default 1;
}

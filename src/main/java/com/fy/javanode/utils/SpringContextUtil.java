/*
 * Keeps the application context that Spring hands this bean at startup in a static field, so code
 * outside the container can fetch beans by name and add singletons. Both static methods need this
 * bean to have been created first.
 */
package com.fy.javanode.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 让非Spring管理的对象（如工具）按名称取得节点的bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

	/**
	 * Static so that objects Spring does not manage can reach it. Each context that creates this
	 * bean replaces the value.
	 */
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}

	/**
	 * Casts to ConfigurableApplicationContext. The factory runs no initialization callbacks on an
	 * object registered this way.
	 */
	public static void registerSingletonBean(String name, Object bean) {
		((ConfigurableApplicationContext) applicationContext).getBeanFactory().registerSingleton(name, bean);
	}
}

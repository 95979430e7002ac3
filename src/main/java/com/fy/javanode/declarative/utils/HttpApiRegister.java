/*
 * Scans the packages named by @EnableHttpApi for interfaces. Each one is registered under its
 * class name as a prototype bean whose supplier builds a Declarative proxy for
 * ThreadVariable.Tool's current value. Spring calls setResourceLoader before
 * registerBeanDefinitions, so scanning and class resolution use the application's loader. Because
 * the beans are prototypes, every injection point gets a new proxy, bound to the tool the thread
 * holds when Spring creates it.
 */
package com.fy.javanode.declarative.utils;

import com.fy.javanode.declarative.Declarative;
import com.fy.javanode.declarative.annotation.EnableHttpApi;
import com.fy.javanode.utils.ThreadVariable;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * 由@EnableHttpApi导入：把packages()（为空时为被注解类所在的包）中的每个接口注册为原型bean，
 * 其实例是声明式代理，工具组件可以@Autowired它们。
 */
public class HttpApiRegister implements ImportBeanDefinitionRegistrar, ResourceLoaderAware {

	/**
	 * Created directly, because a registrar runs while definitions are still being read and is not
	 * itself autowired.
	 */
	private final Declarative declarative = new Declarative();
	private ResourceLoader resourceLoader;

	@Override
	public void setResourceLoader(ResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}

	@Override
	public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
		// false turns off the default @Component filters, so only the filter added below applies.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
			@Override
			protected boolean isCandidateComponent(AnnotatedBeanDefinition definition) {
				// The default check rejects interfaces. This override accepts only interfaces and
				// excludes annotation types, which are interfaces too.
				return definition.getMetadata().isInterface() && !definition.getMetadata().isAnnotation();
			}
		};
		scanner.setResourceLoader(resourceLoader);
		// Accepts every scanned class; isCandidateComponent does the real selection.
		scanner.addIncludeFilter((reader, factory) -> true);
		String[] packages = (String[]) metadata.getAnnotationAttributes(EnableHttpApi.class.getName()).get("packages");
		for (String pack : packages) {
			if (!StringUtils.hasText(pack)) {
				// A blank entry becomes the annotated class's package; for ExampleTool that is
				// com.example.tool, where EchoApi lives.
				pack = ClassUtils.getPackageName(metadata.getClassName());
			}
			for (BeanDefinition candidate : scanner.findCandidateComponents(pack)) {
				// resolveClassName throws IllegalArgumentException if the class cannot be loaded.
				register(ClassUtils.resolveClassName(candidate.getBeanClassName(), resourceLoader.getClassLoader()), registry);
			}
		}
	}

	private <T> void register(Class<T> type, BeanDefinitionRegistry registry) {
		// The running tool is taken from the thread when a method is first called, see MethodHandler.
		AbstractBeanDefinition definition = BeanDefinitionBuilder
				.genericBeanDefinition(type, () -> declarative.getProxyInstance(type, ThreadVariable.Tool.get()))
				.setScope(ConfigurableBeanFactory.SCOPE_PROTOTYPE).getBeanDefinition();
		// The bean name is the fully qualified interface name, e.g. com.example.tool.EchoApi;
		// overlapping packages register the same name again.
		registry.registerBeanDefinition(type.getName(), definition);
	}
}

/*
 * Base class for tools whose actions are public methods marked with the nested Action annotation.
 * At construction it reflects over the runtime class, so annotated methods of a subclass are
 * found, and maps each method name and alias to its Method. innerAct reads the request's "action"
 * parameter, invokes the matching method on this instance with the request and response, and
 * writes the return value according to its type. Actions with no entry go to act, which does
 * nothing here unless a subclass overrides it.
 */
package com.fy.wetoband.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fy.wetoband.utils.RequestUtil;
import com.fy.wetoband.utils.ResponseUtil;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Tool extends AbstractTool {
	// request与function的映射表
	private final Map<String, Method> requestMap = new HashMap<>();

	/**
	 * Each instance holds the action table of its own class.
	 */
	public Tool() {
		initRequestHandlerMap();
	}

	@Override
	public void innerAct(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String actionName = RequestUtil.getStringParameter(request, "action");
		if (requestMap.containsKey(actionName)) {
			Method method = requestMap.get(actionName);
			// Arguments are always passed as (request, response), so an action method must declare
			// exactly these two parameters in that order for the call to succeed.
			Object result = method.invoke(this, request, response);
			handleResult(request, response, result);
		} else {
			act(request, response);
		}
	}

	@Override
	public void deamon(String param) throws Exception {

	}

	private void initRequestHandlerMap() {
		// getMethods also returns inherited public methods, so annotated public methods of
		// superclasses are registered as well.
		Method[] methods = getClass().getMethods();
		for (Method method : methods) {
			Action actionAnnotation = method.getAnnotation(Action.class);
			if (actionAnnotation != null) {
				int modifier = method.getModifiers();
				if (Modifier.isPublic(modifier)) {
					method.setAccessible(true);
					String methodName = method.getName();
					// Keys are overwritten on collision, so two methods sharing a name or alias
					// leave only the one seen last in reflection order.
					requestMap.put(methodName, method);
					String[] methodAliases = actionAnnotation.aliases();
					for (String methodAlias : methodAliases) {
						requestMap.put(methodAlias, method);
					}
				}
			}
		}
	}

	private void handleResult(HttpServletRequest request, HttpServletResponse response, Object result) throws Exception {
		if (result instanceof JSONObject) {
			ResponseUtil.writeJson(response,(JSONObject) result);
		} else if (result instanceof Long || result instanceof Integer) {
			ResponseUtil.write(response, result.toString());
		} else if (result instanceof byte[]){
			ResponseUtil.write(request, response, (byte[]) result);
		} else {
			ResponseUtil.write(response, JSON.toJSONString(result));
		}
	}

	@Override
	public void act(HttpServletRequest request, HttpServletResponse response) throws Exception {

	}

	/**
	 * Runtime retention is what lets getAnnotation see the marker during the constructor's scan.
	 */
	@Documented
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Action {
		/**
		 * Extra action names that dispatch to the same method as its own name; none by default.
		 */
		String[] aliases() default {};
	}
}

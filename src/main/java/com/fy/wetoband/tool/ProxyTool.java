/*
 * Dispatches an HTTP request to a wrapped tool by the request's "action" parameter. The
 * constructor scans the tool's public methods once for the Action annotation and maps each method
 * name and alias to its Method. act looks up the action, invokes the method on the tool with
 * arguments chosen by parameter type, and writes the return value to the response according to its
 * runtime type. Actions with no entry go to the tool's own act.
 */
package com.fy.wetoband.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fy.wetoband.utils.RequestUtil;
import com.fy.wetoband.utils.ResponseUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyTool implements ITool {
	private final Logger log = LoggerFactory.getLogger(getClass());
	// request与function的映射表
	private final Map<String, Method> requestMap = new HashMap<>();
	// 空数组
	private final Object[] EMPTY_ARRAY = new Object[0];
	private AbstractTool tool;

	/**
	 * Each proxy holds the action table of its own tool.
	 */
	public ProxyTool(AbstractTool tool) {
		this.tool = tool;
		// The table is built only here, from the runtime class of the tool passed in, so it is
		// fixed for the life of the proxy.
		initRequestHandlerMap();
	}

	@Override
	public void act(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String actionName = RequestUtil.getStringParameter(request, "action");
		// An action that no annotated method name or alias registered falls through to the wrapped
		// tool's own act.
		if (requestMap.containsKey(actionName)) {
			Method method = requestMap.get(actionName);
			// Exceptions thrown inside the handler arrive wrapped by reflection and propagate out
			// of act.
			Object result = method.invoke(tool, getMethodParameters(method , request, response));
			handleResult(request, response, result);
		} else {
			tool.act(request, response);
		}
	}

	/**
	 * Fills each slot by declared type: a HttpServletRequest slot gets the request and every other
	 * slot gets the response, so a handler declared as (response, request) still receives both in
	 * its own order.
	 */
	private Object[] getMethodParameters(Method method, HttpServletRequest request, HttpServletResponse response) {
		Class<?>[] parameterTypes = method.getParameterTypes();
		if (parameterTypes.length == 0) {
			return EMPTY_ARRAY;
		}
		Object[] parameters = new Object[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++) {
			Class<?> parameter = parameterTypes[i];
			if (parameter == HttpServletRequest.class) {
				parameters[i] = request;
			} else {
				parameters[i] = response;
			}
		}
		return parameters;
	}

	@Override
	public void deamon(String param) {

	}

	private void initRequestHandlerMap() {
		Method[] methods = tool.getClass().getMethods();
		for (Method method : methods) {
			Tool.Action actionAnnotation = method.getAnnotation(Tool.Action.class);
			if (actionAnnotation != null) {
				int modifier = method.getModifiers();
				if (Modifier.isPublic(modifier)) {
					method.setAccessible(true);
					String methodName = method.getName();
					// Names and aliases share one table, so a later method or alias with the same
					// key replaces the earlier entry.
					requestMap.put(methodName, method);
					String[] methodAliases = actionAnnotation.aliases();
					for (String methodAlias : methodAliases) {
						requestMap.put(methodAlias, method);
					}
				}
			}
		}
	}

	/**
	 * A JSONObject is written as JSON, a Long or Integer as its decimal text, a byte[] as raw
	 * bytes, and anything else through JSON.toJSONString.
	 */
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
}

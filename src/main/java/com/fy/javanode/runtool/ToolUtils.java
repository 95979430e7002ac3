/*
 * Builds the node's own URLs for tool pages by appending query parameters to
 * SystemConstants.PROJECT_PATH, and fetches global settings from the main node. Each builder runs
 * its values through encode, so a tp holding JSON stays one parameter. PROJECT_PATH must be set
 * before use, or the result begins with "null".
 */
package com.fy.javanode.runtool;

import com.fy.javanode.utils.ThreadVariable;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.system.SystemConstants;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;

/**
 * 工具的URL前缀和全局配置。The URLs end in "&" so that a page appends action=..., page=...
 * or toolID=....
 */
@Component("toolUtils")
public class ToolUtils {

	public String getResourceUrl() {
		return SystemConstants.PROJECT_PATH + "/resource";
	}

	public String getActionUrl(Long bandID, String tp, String param) {
		return SystemConstants.PROJECT_PATH + "/actRunTool?bandID=" + encode(bandID) + "&tp=" + encode(tp) + "&param=" + encode(param) + "&";
	}

	public String getForwardUrl(Long bandID, String tp, String param) {
		return SystemConstants.PROJECT_PATH + "/runTool4ward?bandID=" + encode(bandID) + "&tp=" + encode(tp) + "&param=" + encode(param) + "&";
	}

	/**
	 * Unlike the action and forward URLs, this one carries accessToken and clientType instead of
	 * param.
	 */
	public String getRunToolUrl(Long bandID, String tp, String accessToken, Integer clientType) {
		return SystemConstants.PROJECT_PATH + "/httpCallTool?bandID=" + encode(bandID) + "&tp=" + encode(tp) + "&accessToken=" + encode(accessToken)
				+ "&clientType=" + encode(clientType) + "&";
	}

	/**
	 * 向主节点查询全局配置
	 */
	public String getGlobalServerConfig(String key) throws JavaNodeException {
		try {
			// RestTemplate expands and encodes {key}, and the main node's answer is returned as
			// plain text.
			return ThreadVariable.RestTemplate.get().getForObject(SystemConstants.MAIN_NODE_URL + "/getGlobalServerConfig?key={key}", String.class, key);
		} catch (RestClientException e) {
			throw new JavaNodeException("获取全局配置失败：" + key, e, ErrorCode.GLOBAL_SERVER_CONFIG_ERROR);
		}
	}

	/**
	 * Null becomes an empty value, so a null bandID yields "bandID=&". For example, tp {"a":1}
	 * becomes %7B%22a%22%3A1%7D.
	 */
	private static String encode(Object value) {
		return value == null ? "" : URLEncoder.encode(value.toString(), StandardCharsets.UTF_8);
	}
}

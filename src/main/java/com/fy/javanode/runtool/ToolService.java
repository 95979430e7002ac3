/*
 * Looks up tool records in the tool shop over HTTP. Both public lookups hand ask a query path with
 * one {placeholder} and its value, and ask reads the JSON answer into a ToolInfo through the
 * current thread's RestTemplate. The ID lookup turns an unknown tool into a ShopException, while
 * the other-name lookup returns null for it.
 */
package com.fy.javanode.runtool;

import com.fy.javanode.utils.ThreadVariable;
import com.fy.tre.entity.ToolInfo;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.ShopException;
import com.fy.tre.system.SystemConstants;

import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

/**
 * 通过HTTP向工具商店(SystemConstants.TOOLSHOP_URL)查询工具信息。The shop answers a tool's
 * JSON, or an empty body for a tool it does not know.
 */
@Service("toolService")
public class ToolService implements IToolService {

	@Override
	public ToolInfo getToolInfoByID(Long toolID) throws ShopException {
		ToolInfo toolInfo = ask("/getToolInfoByID?toolID={toolID}", toolID);
		// An empty shop answer comes back as null, so an unknown ID fails here with the same error
		// code as a failed request.
		if (toolInfo == null) {
			throw new ShopException("工具商店中没有该工具：" + toolID, ErrorCode.SHOP_TOOL_INFO_ERROR);
		}
		return toolInfo;
	}

	@Override
	public ToolInfo getToolInfoByAnotherName(String anotherName) throws ShopException {
		// Unlike the ID lookup, a tool the shop does not know reaches the caller as null.
		return ask("/getToolInfoByAnotherName?anotherName={anotherName}", anotherName);
	}

	private ToolInfo ask(String path, Object value) throws ShopException {
		try {
			// RestTemplate expands the single {…} variable in path from value and encodes it, so
			// the caller passes the raw ID or name.
			return ThreadVariable.RestTemplate.get().getForObject(SystemConstants.TOOLSHOP_URL + path, ToolInfo.class, value);
		} catch (RestClientException e) {
			throw new ShopException("查询工具商店失败", e, ErrorCode.SHOP_TOOL_INFO_ERROR);
		}
	}
}

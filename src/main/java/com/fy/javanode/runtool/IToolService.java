package com.fy.javanode.runtool;

import com.fy.tre.entity.ToolInfo;
import com.fy.tre.exception.ShopException;

/**
 * 查询工具商店中的工具信息
 */
public interface IToolService {

	/**
	 * @throws ShopException 工具商店没有该工具或无法访问时
	 */
	ToolInfo getToolInfoByID(Long toolID) throws ShopException;

	/**
	 * @return 工具信息，没有该别名的工具时返回null
	 */
	ToolInfo getToolInfoByAnotherName(String anotherName) throws ShopException;
}

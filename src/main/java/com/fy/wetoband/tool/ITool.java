package com.fy.wetoband.tool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 工具业务接口
 */
public interface ITool{
	
	/**
	 * 工具的业务方法
	 * @throws Exception
	 */
	public void act(HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	/**
	 * 工具的守护方法
	 * @param sdParam
	 */
	public void deamon(String sdParam);
}

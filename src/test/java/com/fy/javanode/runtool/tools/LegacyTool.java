package com.fy.javanode.runtool.tools;

import com.fy.wetoband.tool.manager.Tool;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A legacy entry class: fields set by the node, act called directly. */
public class LegacyTool extends Tool {

	public static String trace;

	@Override
	public void act(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.getWriter().write(toolId + " " + gid + " " + userAccount + " " + accessToken + " " + fyToolUrl);
	}

	@Override
	public void deamon(String param) {
		trace = param;
	}
}

package com.fy.javanode.runtool.tools;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.declarative.annotation.HttpApiAutowired;
import com.fy.wetoband.tool.Tool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** An SDK 3 entry class: built by reflection, run through innerAct. */
public class Sdk3Tool extends Tool {

	public interface Api {
	}

	@HttpApiAutowired
	private Api api;

	@Action
	public JSONObject echo(HttpServletRequest request, HttpServletResponse response) {
		JSONObject json = new JSONObject(true);
		json.put("toolID", getToolID());
		json.put("api", api != null);
		json.put("deamon", getString("sdk3"));
		return json;
	}

	@Override
	public void deamon(String param) {
		put("sdk3", param);
	}
}

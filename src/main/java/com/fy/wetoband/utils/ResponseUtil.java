/*
 * Writes a tool's result to the servlet response as JSON, plain text or raw bytes, setting the
 * content type before writing the body.
 */
package com.fy.wetoband.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 向响应写出工具的返回值，统一使用UTF-8
 */
public class ResponseUtil {

	public static void writeJson(HttpServletResponse response, JSONObject json) throws IOException {
		// The type has to be set before getWriter is called, or the UTF-8 charset is not applied
		// to the writer.
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(json.toJSONString());
	}

	public static void write(HttpServletResponse response, String text) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(text);
	}

	public static void write(HttpServletRequest request, HttpServletResponse response, byte[] data) throws IOException {
		response.setContentType("application/octet-stream");
		// Content-Length is taken from the array, so data must not be null. For example, {1,2,3}
		// declares 3 bytes.
		response.setContentLength(data.length);
		response.getOutputStream().write(data);
	}
}

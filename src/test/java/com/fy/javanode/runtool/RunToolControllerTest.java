package com.fy.javanode.runtool;

import com.alibaba.fastjson.JSONObject;
import com.fy.wetoband.tool.ProxyTool;
import com.fy.wetoband.tool.Tool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The example tool (SDK 4.0, test classpath config.xml) run through the whole stack.
 */
public class RunToolControllerTest extends RunToolStack {

	@Test
	public void actionResultIsWrittenByType() throws Exception {
		MockHttpServletResponse response = call("/runTool", "action", "context");
		assertEquals("application/json;charset=UTF-8", response.getContentType());
		JSONObject json = JSONObject.parseObject(response.getContentAsString());
		assertEquals(7L, json.getLongValue("toolID"));
		assertEquals(9L, json.getLongValue("bandID"));
		assertEquals("p", json.getString("runToolParam"));
		assertTrue(json.getString("actionUrl"), json.getString("actionUrl").startsWith(ACTION_URL));
		assertEquals("http://localhost:80/javanode/resource", json.getString("resourceUrl"));

		int count = Integer.parseInt(call("/actRunTool", "action", "count").getContentAsString());
		assertEquals(String.valueOf(count + 1), call("/actRunTool", "action", "count").getContentAsString());

		response = call("/runTool", "action", "bytes");
		assertEquals("application/octet-stream", response.getContentType());
		assertArrayEquals("tool".getBytes(), response.getContentAsByteArray());

		assertEquals("", call("/deamon", "param", "x").getContentAsString());
		assertEquals("\"x\"", call("/runTool", "action", "deamonTrace").getContentAsString());
	}

	@Test
	public void unknownActionFallsBackToAct() throws Exception {
		assertEquals("example tool: no action nope", call("/runTool", "action", "nope").getContentAsString());
	}

	@Test
	public void proxyOfAnotherToolClassLeavesThisToolsActions() throws Exception {
		ProxyTool proxy = new ProxyTool(tool());
		new ProxyTool(new Tool() {
			@Action
			public String context(HttpServletRequest request, HttpServletResponse response) {
				return "other";
			}
		});
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		request.setParameter("action", "context");
		MockHttpServletResponse response = new MockHttpServletResponse();
		proxy.act(request, response);
		assertEquals(7L, JSONObject.parseObject(response.getContentAsString()).getLongValue("toolID"));
	}

	@Test
	public void forwardSetsPageAttributes() throws Exception {
		MockHttpServletResponse response = call("/runTool4ward", "page", "index.jsp");
		assertEquals("/WEB-INF/pages/index.jsp", response.getForwardedUrl());
		assertEquals(7L, request.getAttribute("toolId"));
		assertEquals(9L, request.getAttribute("bandId"));
		String forwardUrl = (String) request.getAttribute("forwardUrl");
		assertTrue(forwardUrl, forwardUrl.startsWith("http://localhost:80/javanode/runTool4ward?bandID=9&tp="));
	}
}

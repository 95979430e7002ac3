package com.fy.javanode.runtool;

import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.tool.Tool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs in its own surefire execution, with src/test/sdk3/config.xml (SDK 3.0).
 */
public class RunToolSdk3Test extends RunToolStack {

	@Test
	public void sdk3ToolRunsThroughInnerAct() throws Exception {
		assertEquals("", call("/deamon", "param", "x").getContentAsString());
		assertEquals("{\"toolID\":7,\"api\":true,\"deamon\":\"x\"}", call("/runTool", "action", "echo").getContentAsString());
	}

	@Test
	public void anotherToolClassLeavesThisToolsActions() throws Exception {
		AbstractTool tool = tool();
		new Tool() {
			@Action
			public String echo(HttpServletRequest request, HttpServletResponse response) {
				return "other";
			}
		};
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		request.setParameter("action", "echo");
		MockHttpServletResponse response = new MockHttpServletResponse();
		tool.innerAct(request, response);
		assertTrue(response.getContentAsString(), response.getContentAsString().startsWith("{\"toolID\":7,"));
	}
}

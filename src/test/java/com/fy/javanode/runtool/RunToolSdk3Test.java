package com.fy.javanode.runtool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Runs in its own surefire execution, with src/test/sdk3/config.xml (SDK 3.0).
 */
public class RunToolSdk3Test extends RunToolStack {

	@Test
	public void sdk3ToolRunsThroughInnerAct() throws Exception {
		assertEquals("", call("/deamon", "param", "x").getContentAsString());
		assertEquals("{\"toolID\":7,\"api\":true,\"deamon\":\"x\"}", call("/runTool", "action", "echo").getContentAsString());
	}
}

package com.fy.javanode.runtool;

import com.fy.javanode.runtool.tools.LegacyTool;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs in its own surefire execution, with src/test/legacy/config.xml (a legacy entry class).
 */
public class RunToolLegacyTest extends RunToolStack {

	@Test
	public void legacyToolGetsFieldsAndDeamon() throws Exception {
		String body = call("/runTool", "action", "any").getContentAsString();
		assertTrue(body, body.startsWith("7 9 ann tk " + ACTION_URL));
		assertEquals("", call("/deamon", "param", "x").getContentAsString());
		assertEquals("x", LegacyTool.trace);
	}
}

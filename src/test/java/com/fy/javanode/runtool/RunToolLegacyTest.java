package com.fy.javanode.runtool;

import com.fy.javanode.runtool.tools.LegacyTool;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.system.SystemConstants;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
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

	@Test
	public void legacyToolCallsSystemToolThroughHttpCallTool() throws Exception {
		// The tool shop answers tool n with toolType n (1: system); the main node echoes its query.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String query = ex.getRequestURI().getQuery();
			boolean shop = ex.getRequestURI().getPath().startsWith("/shop");
			String id = query.replaceAll(".*toolID=(\\d+).*", "$1");
			byte[] out = (shop ? "{\"toolID\":" + id + ",\"toolType\":" + id + "}" : query).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", shop ? "application/json" : "text/plain");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		SystemConstants.MAIN_NODE_URL = base + "/main";
		SystemConstants.TOOLSHOP_URL = base + "/shop";
		try {
			String answer = call("/httpCallTool", "toolID", "1", "param", "fromLegacy").getContentAsString();
			Set<String> pairs = new HashSet<>(Arrays.asList(answer.split("&")));
			assertTrue(answer, pairs.containsAll(Arrays.asList("gid=9", "bandID=9", "accessToken=tk", "toolID=1", "param=fromLegacy")));
			ServletException e = assertThrows(ServletException.class, () -> call("/httpCallTool", "toolID", "2"));
			assertTrue(e.getCause() instanceof JavaNodeException);
		} finally {
			server.stop(0);
		}
	}
}

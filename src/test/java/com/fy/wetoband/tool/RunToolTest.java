package com.fy.wetoband.tool;

import com.fy.javanode.cache.ToolCacheManager;
import com.fy.javanode.db.ConnectionManager;
import com.fy.javanode.db.MongoDBClientManager;
import com.fy.javanode.db.RedisManager;
import com.fy.javanode.runtool.ToolService;
import com.fy.javanode.runtool.ToolUtils;
import com.fy.javanode.system.SystemInit;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.Assert.*;

/** One loopback server plays the main node (/main), the tool shop (/shop) and another node (/node). */
public class RunToolTest {

	private static HttpServer server;
	private static String base;
	private static final Map<String, Map<String, String>> queries = new HashMap<>();
	private Tool tool;

	@BeforeClass
	public static void startServer() throws Exception {
		new AnnotationConfigApplicationContext(SpringContextUtil.class, ToolUtils.class, ToolService.class, ToolCacheManager.class,
				ConnectionManager.class, MongoDBClientManager.class, RedisManager.class);
		new SystemInit().start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", RunToolTest::answer);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		SystemConstants.MAIN_NODE_URL = base + "/main";
		SystemConstants.TOOLSHOP_URL = base + "/shop";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] nv = pair.split("=", 2);
			query.put(nv[0], URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
		}
		queries.put(path, query);
		String id = "sys".equals(query.get("anotherName")) ? "5" : query.get("toolID");
		String type = Map.of("5", "1", "6", "2").get(String.valueOf(id));
		String body = path.startsWith("/shop") ? (type == null ? "" : "{\"toolID\":" + id + ",\"toolType\":" + type + "}")
				: path.endsWith("/getGlobalServerConfig") ? ("k".equals(query.get("key")) ? "v" : null)
				: path + " answer";
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", path.startsWith("/shop") ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Before
	public void newTool() {
		tool = new Tool();
		Map.of("gid", 11L, "bandID", 22L, "userID", 33L, "accessToken", "tok", "clientType", 2)
				.forEach((name, value) -> ReflectionTestUtils.setField(tool, name, value));
	}

	@Test
	public void systemToolRunsOnMainNode() throws Exception {
		assertEquals("/main/runToolWithToolShopToolID answer", tool.runTool(5L, 0L, "{\"a\":1}", null, null, String.class, null));
		Map<String, String> q = queries.get("/main/runToolWithToolShopToolID");
		assertEquals("11", q.get("gid"));
		assertEquals("5", q.get("toolID"));
		assertEquals("tok", q.get("accessToken"));
		assertEquals("22", q.get("bandID"));
		assertEquals("{\"a\":1}", q.get("param"));
		assertEquals("2", q.get("clientType"));
		assertFalse(q.containsKey("toolVersionID"));
		tool.runTool(5L, 7L, "p", null, null, String.class, Map.of("x", "y"));
		q = queries.get("/main/runToolWithToolShopToolID");
		assertEquals("7", q.get("toolVersionID"));
		assertFalse(q.containsKey("clientType"));
		assertEquals("y", q.get("x"));
	}

	@Test
	public void onlyKnownSystemToolsWithPositiveIdsRun() throws Exception {
		assertThrows(JavaNodeException.class, () -> tool.runTool(6L, 0L, "p", null, null, String.class, null));
		assertThrows(ToolException.class, () -> tool.runTool(0L, 0L, "p", null, null, String.class, null));
		assertThrows(ShopException.class, () -> tool.runTool(9L, 0L, "p", null, null, String.class, null));
	}

	@Test
	public void aliasIsResolvedByToolShop() throws Exception {
		assertEquals("/main/runToolWithToolShopToolID answer", tool.runTool("sys", 0L, "p", null, null, String.class, null));
		assertEquals("5", queries.get("/main/runToolWithToolShopToolID").get("toolID"));
		assertThrows(ToolException.class, () -> tool.runTool("nope", 0L, "p", null, null, String.class, null));
	}

	@Test
	public void toolNamedInCallToolConfigRunsOnItsNode() throws Exception {
		// test-classes comes first on the class path, so this file hides the main one
		File xml = new File(new File(getClass().getResource("/").toURI()), "callToolConfig.xml");
		Files.writeString(xml.toPath(), "<callTools><callTool><toolID>100</toolID><alias>example</alias><url>" + base
				+ "/node</url><hasDB>1</hasDB></callTool></callTools>");
		try {
			assertEquals("/node/runTool answer", tool.runTool(100L, 3L, "p", null, null, String.class, null));
			Map<String, String> q = queries.get("/node/runTool");
			assertEquals("p", q.get("param"));
			RunToolParam tp = RunToolParam.parse(q.get("tp"));
			assertEquals("tok", tp.getAccessToken());
			assertEquals(Long.valueOf(22), tp.getRunningBandID());
			assertEquals(Long.valueOf(33), tp.getUserID());
			assertEquals(Long.valueOf(100), tp.getToolID());
			assertEquals(Long.valueOf(3), tp.getToolVersionID());
			assertEquals("p", tp.getParam());
			tool.runTool("example", 0L, "p", null, null, String.class, null);
			assertEquals(Long.valueOf(0), RunToolParam.parse(queries.get("/node/runTool").get("tp")).getToolID());
		} finally {
			xml.delete();
		}
	}

	@Test
	public void globalServerConfigComesFromMainNode() {
		assertEquals("v", tool.getGlobalServerConfig("k"));
		assertThrows(JavaNodeException.class, () -> tool.getGlobalServerConfig("missing"));
	}
}

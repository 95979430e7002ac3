/*
 * Runs the Declarative proxy factory end to end against a local JDK HttpServer. Calls on annotated
 * interfaces become real requests, and the handler records method, path, raw query, headers and
 * body into static fields that each test asserts on. A Spring context built once sets
 * SpringContextUtil's static context, and ThreadVariable.Tool holds the current tool whose token
 * and IDs the proxies add to requests. reset restores a 200 "ok" answer and a fresh Api proxy
 * before each test. Because the recorded fields are shared, each test sends one request at a time.
 */
package com.fy.javanode.declarative;

import com.fy.javanode.cache.ToolCacheManager;
import com.fy.javanode.db.ConnectionManager;
import com.fy.javanode.db.MongoDBClientManager;
import com.fy.javanode.db.RedisManager;
import com.fy.javanode.declarative.annotation.AccessToken;
import com.fy.javanode.declarative.annotation.BandID;
import com.fy.javanode.declarative.annotation.Body;
import com.fy.javanode.declarative.annotation.Config;
import com.fy.javanode.declarative.annotation.FormField;
import com.fy.javanode.declarative.annotation.Gid;
import com.fy.javanode.declarative.annotation.Header;
import com.fy.javanode.declarative.annotation.HttpApiAutowired;
import com.fy.javanode.declarative.annotation.Mount;
import com.fy.javanode.declarative.annotation.Param;
import com.fy.javanode.declarative.annotation.Placeholder;
import com.fy.javanode.declarative.annotation.Request;
import com.fy.javanode.declarative.annotation.ToolID;
import com.fy.javanode.declarative.annotation.UserID;
import com.fy.javanode.declarative.api.EchoApi;
import com.fy.javanode.runtool.ToolManager;
import com.fy.javanode.runtool.ToolService;
import com.fy.javanode.runtool.ToolUtils;
import com.fy.javanode.utils.SpringContextUtil;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.tre.exception.ToolException;
import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.tool.Tool;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.ResponseErrorHandler;

public class DeclarativeTest {

	static HttpServer server;
	static ExecutorService pool = Executors.newCachedThreadPool();
	static int port;
	/**
	 * Written on the server's pool threads and read on the test thread, hence volatile.
	 */
	static volatile String method, path, query, body, answer;
	static volatile Headers headers;
	static volatile int status;
	/**
	 * Shared tool whose token tok and IDs 7, 8, 9 and 10 the Api requests carry.
	 */
	static AbstractTool tool;
	Api api;

	/**
	 * Class-level annotations reach every method. The query method overrides p=class with
	 * p=method, and an HttpEntity argument drops X-G.
	 */
	@AccessToken
	@Param(name = "p", value = "class")
	@Header(name = "X-G", value = "global")
	// Public: invokeDefault cannot reach a default method of a non-public interface.
	public interface Api {
		@Request(url = "http://127.0.0.1:|port|/users/|id|", method = HttpMethod.PUT)
		@Header(name = "X-Id", value = "id-|id|")
		@Body("{\"id\":\"|id|\",\"v\":\"|v|\"}")
		String put(@Mount("port") int port, @Mount("id") String id, @Mount("v") String v);

		/**
		 * Fixed params plus the tool's toolID, bandID, uid=userID and gid are added. A param
		 * without '=', such as flag, arrives as flag=.
		 */
		@Request(url = "http://127.0.0.1:|port|/q", params = { "q=|id|", "flag" })
		@ToolID
		@BandID
		@UserID(name = "uid")
		@Gid
		@Param(name = "p", value = "method")
		@Param(name = "a", value = "1")
		String query(@Mount("port") int port, @Mount("id") String id);

		/**
		 * type = 2 sends the mounted Resource as a file part beside the text field t, which makes
		 * the request multipart.
		 */
		@Request(url = "http://127.0.0.1:|port|/f", method = HttpMethod.POST)
		@FormField(name = "t", value = "hi-|n|")
		@FormField(name = "file", value = "|f|", type = 2)
		String form(@Mount("port") int port, @Mount("n") String n, @Mount("f") Resource f);

		@Request(url = "http://127.0.0.1:|port|/b", method = HttpMethod.POST)
		@Body("ignored")
		Map<String, Object> body(@Mount("port") int port, @Body Map<String, Object> body);

		/**
		 * An HttpEntity argument supplies its own body and headers.
		 */
		@Request(url = "http://127.0.0.1:|port|/e", method = HttpMethod.POST)
		String entity(@Mount("port") int port, HttpEntity<String> e);

		@Request(url = "http://127.0.0.1:|port|/|nope|")
		String unmounted(@Mount("port") int port);

		/**
		 * Runs through the proxy as ordinary interface code, so its inner query call becomes a
		 * real request to /q.
		 */
		default String hi(int port) {
			return "hi " + query(port, "1");
		}
	}

	/**
	 * Switches this interface's placeholder delimiters to < and >.
	 */
	@Placeholder(before = "<", after = ">")
	interface Angle {
		@Request(url = "http://127.0.0.1:<port>/a/<id>")
		String get(@Mount("port") int port, @Mount("id") String id);
	}

	/**
	 * A timeout of 1 is shorter than the 2000 ms the server sleeps on /slow, so slow fails with
	 * ResourceAccessException.
	 */
	@Config(socketTimeout = 1)
	interface Slow {
		@Request(url = "http://127.0.0.1:|port|/slow")
		String slow(@Mount("port") int port);

		/**
		 * Lenient treats no status as an error, so the 500 answer's body comes back as the result.
		 */
		@Request(url = "http://127.0.0.1:|port|/err")
		@Config(errorHandler = Lenient.class)
		String lenient(@Mount("port") int port);
	}

	public static class Lenient implements ResponseErrorHandler {
		public boolean hasError(ClientHttpResponse r) {
			return false;
		}

		public void handleError(ClientHttpResponse r) {
		}
	}

	/**
	 * Old-style tool whose annotated field ToolManager fills with an EchoApi proxy.
	 */
	public static class ApiTool extends Tool {
		@HttpApiAutowired
		EchoApi echo;
	}

	@BeforeClass
	public static void start() throws Exception {
		// Creating this context runs SpringContextUtil.setApplicationContext, which sets the
		// static context the rest of the class uses.
		new AnnotationConfigApplicationContext(SpringContextUtil.class, ToolUtils.class, ToolService.class, ToolCacheManager.class,
				ConnectionManager.class, MongoDBClientManager.class, RedisManager.class);
		// This is com.fy.wetoband.tool.Tool, not the abstract class in the manager package.
		tool = fill(new Tool(), "tok");
		// Port 0 lets the system pick a free port, read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(pool);
		// One handler serves every path. It records the request, then answers with the current
		// status and answer.
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			query = ex.getRequestURI().getRawQuery();
			headers = ex.getRequestHeaders();
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals("/slow")) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
			// status and answer are read only after the body has been consumed, so values a test
			// sets before its call apply to that call.
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		port = server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		pool.shutdownNow();
		// Clears the tool from the test thread so it does not outlive this class.
		ThreadVariable.Tool.remove();
	}

	/**
	 * Sets fields by reflection, so no setters are needed. The values 7 to 10 are the ones
	 * buildsQueryFromParamsAndTool expects.
	 */
	static <T extends AbstractTool> T fill(T t, String token) {
		ReflectionTestUtils.setField(t, "accessToken", token);
		ReflectionTestUtils.setField(t, "toolID", 7L);
		ReflectionTestUtils.setField(t, "bandID", 8L);
		ReflectionTestUtils.setField(t, "userID", 9L);
		ReflectionTestUtils.setField(t, "gid", 10L);
		return t;
	}

	@Before
	public void reset() {
		status = 200;
		answer = "ok";
		// Puts the shared tool back as the thread's tool, since some tests replace it.
		ThreadVariable.Tool.put(tool);
		api = new Declarative().getProxyInstance(Api.class, tool);
	}

	@Test
	public void fillsPlaceholdersInUrlHeaderAndBody() {
		// The value a$1\ checks that $ and the backslash are inserted literally and not read as
		// regex replacement syntax.
		assertEquals("ok", api.put(port, "42", "a$1\\"));
		assertEquals("PUT", method);
		assertEquals("/users/42", path);
		assertEquals("id-42", headers.getFirst("X-Id"));
		assertEquals("global", headers.getFirst("X-G"));
		assertEquals("{\"id\":\"42\",\"v\":\"a$1\\\"}", body);
		// Checks the <port> and <id> delimiters on a separate proxy.
		new Declarative().getProxyInstance(Angle.class, tool).get(port, "7");
		assertEquals("/a/7", path);
	}

	@Test
	public void buildsQueryFromParamsAndTool() {
		// Decoding must yield q=4+2, so the proxy has to send the plus as %2B rather than as a
		// bare +, which would decode to a space.
		api.query(port, "4+2");
		assertEquals("GET", method);
		Set<String> expected = new HashSet<>(Arrays.asList("accessToken=tok", "toolID=7", "bandID=8", "uid=9", "gid=10",
				"p=method", "a=1", "q=4+2", "flag="));
		// Compared as sets, so parameter order is not checked.
		assertEquals(expected, new HashSet<>(Arrays.asList(URLDecoder.decode(query, StandardCharsets.UTF_8).split("&"))));
	}

	@Test
	public void sendsFormWithTextAndFile() {
		// ByteArrayResource has no file name of its own. This override supplies a.txt so the part
		// goes out as a file.
		Resource file = new ByteArrayResource("FILEDATA".getBytes()) {
			@Override
			public String getFilename() {
				return "a.txt";
			}
		};
		api.form(port, "x", file);
		assertTrue(headers.getFirst("Content-Type").startsWith("multipart/form-data"));
		for (String part : new String[] { "name=\"t\"", "hi-x", "name=\"file\"; filename=\"a.txt\"", "FILEDATA" }) {
			assertTrue(part, body.contains(part));
		}
	}

	@Test
	public void sendsBodyParamOrEntityAsGiven() {
		answer = "{\"r\":1}";
		// The @Body parameter wins over @Body on the method; JSON both ways.
		assertEquals(1, api.body(port, Map.of("k", "v")).get("r"));
		assertEquals("{\"k\":\"v\"}", body);
		HttpHeaders h = new HttpHeaders();
		h.add("X-E", "e");
		api.entity(port, new HttpEntity<>("raw", h));
		assertEquals("raw", body);
		assertEquals("e", headers.getFirst("X-E"));
		assertNull(headers.getFirst("X-G"));
	}

	@Test
	public void appliesConfigTimeoutAndErrorHandler() {
		Slow slow = new Declarative().getProxyInstance(Slow.class, tool);
		try {
			slow.slow(port);
			fail();
		} catch (ResourceAccessException expected) {
		}
		// The lenient call answers 500, which Lenient does not treat as an error.
		status = 500;
		answer = "boom";
		assertEquals("boom", slow.lenient(port));
	}

	@Test
	public void runsDefaultMethodAndRejectsUnmountedPlaceholder() {
		// The default method's result and the recorded path show that its inner call reached /q.
		assertEquals("hi ok", api.hi(port));
		assertEquals("/q", path);
		try {
			api.unmounted(port);
			fail();
		} catch (ToolException expected) {
		}
	}

	@Test
	public void injectsHttpApiAutowiredFieldOfOldTool() {
		// Calls ToolManager's private httpApiDependenceInject directly, with a Declarative set by
		// hand.
		ToolManager manager = new ToolManager();
		ReflectionTestUtils.setField(manager, "declarative", new Declarative());
		ApiTool t = fill(new ApiTool(), "old");
		ThreadVariable.Tool.put(t);
		ReflectionTestUtils.invokeMethod(manager, "httpApiDependenceInject", t);
		assertEquals("ok", t.echo.echo(port));
		// The injected proxy takes its token from the tool held in ThreadVariable, here "old".
		assertEquals("accessToken=old", query);
	}

	@Test
	public void enableHttpApiRegistersPrototypeProxies() {
		// EchoApi.Conf registers EchoApi for getBean. After the thread's tool changes, a new
		// getBean call sends the new token.
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(EchoApi.Conf.class)) {
			assertEquals("ok", ctx.getBean(EchoApi.class).echo(port));
			assertEquals("/echo", path);
			assertEquals("accessToken=tok", query);
			ThreadVariable.Tool.put(fill(new Tool(), "next"));
			ctx.getBean(EchoApi.class).echo(port);
			assertEquals("accessToken=next", query);
		}
	}
}

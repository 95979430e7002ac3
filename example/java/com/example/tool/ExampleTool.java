/*
 * Demonstrates, one action per request, what a tool can reach: its run context, a key-value cache,
 * SQL through its own connection and an injected DataSource, Redis in three ways, MongoDB, calls
 * to other tools by ID or alias, a declarative HTTP API, and configuration lookups. Spring injects
 * the DataSource, the Redis factory and the EchoApi proxy, and the inherited helpers supply the
 * rest. The count, bytes and deamonTrace actions share state only through the cache keys "count",
 * "bytes" and "deamon"; deamon() writes the last of these.
 */
package com.example.tool;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.declarative.annotation.EnableHttpApi;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.tool.Tool;
import com.fy.wetoband.utils.ResponseUtil;
import com.mongodb.client.MongoCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Scope;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * The example tool: a plug-in as a user writes it. Each action is one request
 * (?action=name) and reaches one job of the node.
 */
@ComponentScan("com.example.tool")
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@EnableHttpApi
public class ExampleTool extends Tool {

	@Autowired
	private DataSource dataSource;
	/**
	 * Spring's Redis factory from the context, separate from the clients that getJedis and
	 * getRedisTemplate return.
	 */
	@Autowired
	private RedisConnectionFactory factory;
	@Autowired
	private EchoApi echoApi;

	@Action
	public JSONObject context(HttpServletRequest request, HttpServletResponse response) {
		// The true argument keeps keys in insertion order in the JSON output.
		JSONObject json = new JSONObject(true);
		json.put("toolID", getToolID());
		json.put("bandID", getBandID());
		json.put("userName", getUserName());
		json.put("bandName", getBandName());
		json.put("runToolParam", getRunToolParam());
		json.put("actionUrl", getActionUrl());
		json.put("resourceUrl", getResourceUrl());
		return json;
	}

	@Action
	public Integer count(HttpServletRequest request, HttpServletResponse response) {
		// The count is stored as decimal text. No key gives 1 and a stored "4" gives 5; a
		// non-numeric value throws NumberFormatException.
		int count = containKey("count") ? Integer.parseInt(getString("count")) + 1 : 1;
		put("count", String.valueOf(count));
		return count;
	}

	@Action
	public byte[] bytes(HttpServletRequest request, HttpServletResponse response) {
		put("bytes", "hello tool cache".getBytes());
		// Offset 6 and length 4 ask for bytes 6 to 9 of "hello tool cache", which is the word
		// "tool".
		return getByKeyAndDataOffset("bytes", 6, 4);
	}

	@Action
	public String deamonTrace(HttpServletRequest request, HttpServletResponse response) {
		// Returns null until deamon() has stored a value under "deamon".
		return containKey("deamon") ? getString("deamon") : null;
	}

	@Action
	public JSONObject sql(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// This connection is not closed here; RunToolController calls closeConnection on the tool
		// after the request.
		Connection connection = getConnection();
		try (Statement statement = connection.createStatement()) {
			// IF NOT EXISTS lets every call run this statement.
			statement.execute("CREATE TABLE IF NOT EXISTS example_visit (id INT AUTO_INCREMENT PRIMARY KEY, user_name VARCHAR(64))");
		}
		try (PreparedStatement insert = connection.prepareStatement("INSERT INTO example_visit (user_name) VALUES (?)")) {
			insert.setString(1, getUserName());
			insert.executeUpdate();
		}
		JSONObject json = new JSONObject(true);
		// The count uses a second connection from the injected DataSource, which
		// try-with-resources closes.
		try (Connection pooled = dataSource.getConnection(); Statement statement = pooled.createStatement();
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM example_visit")) {
			// COUNT(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			json.put("visits", rs.getLong(1));
		}
		return json;
	}

	@Action
	public JSONObject redis(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject(true);
		// INCR treats a missing key as 0, so the first call ever returns 1.
		json.put("jedis", getJedis().incr("example:jedis"));
		getRedisTemplate().opsForValue().set("example:template", getUserName());
		json.put("template", getRedisTemplate().opsForValue().get("example:template"));
		try (RedisConnection connection = factory.getConnection()) {
			// A live server answers the ping with PONG.
			json.put("factory", connection.ping());
		}
		return json;
	}

	@Action
	public JSONObject mongo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		MongoCollection<Document> visits = getMongoClient().getDatabase("javanode").getCollection("visits");
		visits.insertOne(new Document("userName", getUserName()));
		JSONObject json = new JSONObject();
		// The count includes the document just inserted, so it is at least 1.
		json.put("visits", visits.countDocuments());
		return json;
	}

	@Action
	public String callById(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A missing toolID makes Long.valueOf throw NumberFormatException. targetAction is passed
		// on under the key action.
		return runTool(Long.valueOf(request.getParameter("toolID")), 0L, request.getParameter("param"), null, null, String.class,
				Collections.singletonMap("action", request.getParameter("targetAction")));
	}

	@Action
	public String callByAlias(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return runTool(request.getParameter("alias"), 0L, request.getParameter("param"), null, null, String.class,
				Collections.singletonMap("action", request.getParameter("targetAction")));
	}

	@Action
	public JSONObject api(HttpServletRequest request, HttpServletResponse response) {
		// Following EchoApi's annotations, |server| takes the main node URL, and words goes into
		// the query and into the X-Words header.
		return echoApi.echo(SystemConstants.MAIN_NODE_URL, request.getParameter("words"));
	}

	@Action
	public String globalConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return getGlobalServerConfig(request.getParameter("key"));
	}

	@Action
	public String toolConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return getToolConfig();
	}

	@Override
	public void act(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// String concatenation prints "null" when the request has no action parameter.
		ResponseUtil.write(response, "example tool: no action " + request.getParameter("action"));
	}

	@Override
	public void deamon(String param) {
		// The class is prototype-scoped, so state that must reach a later deamonTrace call goes
		// through the cache, not a field.
		put("deamon", param);
	}
}

package com.fy.wetoband.tool;

import com.fy.javanode.cache.ToolCacheManager;
import com.fy.javanode.db.ConnectionManager;
import com.fy.javanode.db.MongoDBClientManager;
import com.fy.javanode.db.RedisManager;
import com.fy.javanode.db.RedisProperties;
import com.fy.javanode.runtool.ToolService;
import com.fy.javanode.runtool.ToolUtils;
import com.fy.javanode.utils.SpringContextUtil;
import com.github.fppt.jedismock.RedisServer;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import redis.clients.jedis.Jedis;

import static org.junit.Assert.*;

public class ToolDataAccessTest {

	private static RedisServer redis;
	private static MongoServer mongo;
	private static int mongoPort;
	private Tool tool;

	@BeforeClass
	public static void startServers() throws Exception {
		new AnnotationConfigApplicationContext(SpringContextUtil.class, ToolUtils.class, ToolService.class, ToolCacheManager.class,
				ConnectionManager.class, MongoDBClientManager.class, RedisManager.class);
		redis = RedisServer.newRedisServer(0, InetAddress.getByName("127.0.0.1")).start();
		mongo = new MongoServer(new MemoryBackend());
		mongo.bind("127.0.0.1", 0);
		mongoPort = mongo.getLocalAddress().getPort();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		redis.stop();
		mongo.shutdownNow();
	}

	@Before
	public void newTool() {
		tool = new Tool();
	}

	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void jdbcConnectionIsRetriedKeptAndClosed() throws Exception {
		tool.jdbcDriver = null;
		tool.jdbcUrl = "jdbc:nosuchdb:x";
		assertNull(tool.getConnection());
		tool.jdbcDriver = "org.h2.Driver";
		tool.jdbcUrl = "jdbc:h2:mem:tool";
		Connection connection = tool.getConnection();
		assertTrue(connection.createStatement().executeQuery("SELECT 1").next());
		assertSame(connection, tool.getConnection());
		tool.closeConnection();
		assertTrue(connection.isClosed());
	}

	@Test
	public void mongoClientIsRetriedAndKept() throws Exception {
		ReflectionTestUtils.setField(tool, "mongodbIp", "127.0.0.1");
		ReflectionTestUtils.setField(tool, "mongodbPort", null);
		assertNull(tool.getMongoClient());
		ReflectionTestUtils.setField(tool, "mongodbPort", mongoPort);
		MongoClient client = tool.getMongoClient();
		MongoCollection<Document> c = client.getDatabase("db").getCollection("c");
		c.insertOne(new Document("a", 1));
		assertEquals(1, c.countDocuments());
		assertSame(client, tool.getMongoClient());
		client.close();
	}

	@Test
	public void redisAccessorsAreRetriedKeptAndClosed() throws Exception {
		ReflectionTestUtils.setField(tool, "redisProperties", null);
		assertNull(tool.getJedis());
		assertNull(tool.getRedisTemplate());
		assertNull(tool.getRedisConnectionFactory());
		RedisProperties properties = new RedisProperties();
		properties.setHost("127.0.0.1");
		properties.setPort(closedPort());
		properties.setDatabase(0);
		properties.setTimeout(2000);
		ReflectionTestUtils.setField(tool, "redisProperties", properties);
		assertNull(tool.getJedis());
		properties.setPort(redis.getBindPort());

		Jedis jedis = tool.getJedis();
		jedis.set("k", "v");
		assertEquals("v", jedis.get("k"));
		assertSame(jedis, tool.getJedis());
		RedisTemplate template = tool.getRedisTemplate();
		template.opsForValue().set("t", "w");
		assertEquals("w", template.opsForValue().get("t"));
		assertSame(template, tool.getRedisTemplate());
		RedisConnectionFactory factory = tool.getRedisConnectionFactory();
		assertEquals("PONG", factory.getConnection().ping());
		assertSame(factory, tool.getRedisConnectionFactory());

		tool.closeConnection();
		assertFalse(jedis.isConnected());
	}

	@Test
	public void cacheIsReadByOffset() {
		tool.put("bytes", new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 });
		assertArrayEquals(new byte[] { 4, 5, 6 }, tool.getByKeyAndDataOffset("bytes", 4, 3));
	}
}

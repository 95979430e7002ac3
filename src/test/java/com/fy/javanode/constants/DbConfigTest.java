/*
 * Tests DbConfig.loadConfig against a throwaway config.properties. load writes the file into a
 * temp directory, points the thread context class loader at it and reads the static DbConfig
 * fields afterwards. The tests show that absent keys take defaults and that a non-numeric port
 * ends loading without an exception, keeping values from an earlier load.
 */
package com.fy.javanode.constants;

import com.fy.javanode.db.RedisProperties;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import static org.junit.Assert.*;

public class DbConfigTest {

	// Loads only the given config.properties: the class loader that loadConfig asks sees nothing else.
	private static void load(String text) throws Exception {
		Path dir = Files.createTempDirectory("dbconfig");
		Path file = Files.writeString(dir.resolve("config.properties"), text);
		Thread thread = Thread.currentThread();
		ClassLoader old = thread.getContextClassLoader();
		// A null parent leaves out the system and application class paths, so only the temp file
		// can be found.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, null)) {
			thread.setContextClassLoader(loader);
			DbConfig.loadConfig();
		} finally {
			// Restoring the loader in finally keeps a failing load from affecting later tests on
			// this thread.
			thread.setContextClassLoader(old);
			Files.delete(file);
			Files.delete(dir);
		}
	}

	@Test
	public void missingKeysTakeDefaults() throws Exception {
		load("JDBC_URL=jdbc:h2:mem:a\n");
		assertEquals("jdbc:h2:mem:a", DbConfig.JDBC_URL);
		assertNull(DbConfig.MONGODB_IP);
		assertEquals(Integer.valueOf(27017), DbConfig.MONGODB_PORT);
		RedisProperties redis = DbConfig.REDIS_PROPERTIES;
		assertEquals(Integer.valueOf(6379), redis.getPort());
		assertEquals(Integer.valueOf(0), redis.getDatabase());
		assertEquals(Integer.valueOf(3000), redis.getTimeout());
		assertTrue(redis.getTestOnBorrow());
	}

	@Test
	public void nonNumericPortStopsLoadingWithoutThrowing() throws Exception {
		// Sets known ports first, so the partial effect of the next load can be told apart from
		// the defaults.
		load("MONGODB_PORT=1234\nREDIS_PORT=6400\n");
		RedisProperties before = DbConfig.REDIS_PROPERTIES;
		// Relies on loadConfig reading JDBC_URL and MONGODB_IP before MONGODB_PORT and the Redis
		// keys after it.
		load("JDBC_URL=jdbc:h2:mem:b\nMONGODB_IP=db\nMONGODB_PORT=abc\nREDIS_PORT=6500\n");
		// set before the bad port: new value; after it: old value
		assertEquals("jdbc:h2:mem:b", DbConfig.JDBC_URL);
		assertEquals("db", DbConfig.MONGODB_IP);
		assertEquals(Integer.valueOf(1234), DbConfig.MONGODB_PORT);
		assertSame(before, DbConfig.REDIS_PROPERTIES);
		// A bad Redis port alone also keeps the earlier RedisProperties object and its port 6400.
		load("REDIS_PORT=x\n");
		assertSame(before, DbConfig.REDIS_PROPERTIES);
		assertEquals(Integer.valueOf(6400), before.getPort());
	}
}

/*
 * Turns one RedisProperties into Redis clients: a directly connected Jedis, or a Jedis-backed
 * Spring connection factory and a RedisTemplate over it. Every call builds new objects and pools
 * nothing here, so the caller closes what it gets. Each template wraps a factory of its own.
 */
package com.fy.javanode.db;

import com.fy.javanode.utils.StringUtil;

import java.time.Duration;

import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisClientConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

/**
 * 为工具创建Redis连接
 */
@Component("redisManager")
public class RedisManager {

	/**
	 * Connects at once (by selecting the database), so an unreachable server fails here.
	 */
	public Jedis getJedis(RedisProperties properties) {
		// The timeout is the Jedis connection and socket timeout in milliseconds. A null port or
		// timeout throws NullPointerException on unboxing.
		Jedis jedis = new Jedis(properties.getHost(), properties.getPort(), properties.getTimeout());
		try {
			if (!StringUtil.isEmpty(properties.getPassword())) {
				jedis.auth(properties.getPassword());
			}
			jedis.select(properties.getDatabase());
		} catch (RuntimeException e) {
			jedis.close();
			throw e;
		}
		return jedis;
	}

	public JedisConnectionFactory getJedisConnectionFactory(RedisProperties properties) {
		RedisStandaloneConfiguration configuration = new RedisStandaloneConfiguration(properties.getHost(), properties.getPort());
		configuration.setDatabase(properties.getDatabase());
		// RedisPassword.of turns a null or empty password into none, so no AUTH is sent.
		configuration.setPassword(RedisPassword.of(properties.getPassword()));
		// The same millisecond value limits both connecting and reading.
		Duration timeout = Duration.ofMillis(properties.getTimeout());
		JedisClientConfiguration clientConfiguration = JedisClientConfiguration.builder().connectTimeout(timeout).readTimeout(timeout).build();
		JedisConnectionFactory factory = new JedisConnectionFactory(configuration, clientConfiguration);
		// The factory is built by hand rather than as a bean, so it must be initialised here
		// before any connection is requested.
		factory.afterPropertiesSet();
		return factory;
	}

	public RedisTemplate<Object, Object> getRedisTemplate(RedisProperties properties) {
		RedisTemplate<Object, Object> template = new RedisTemplate<>();
		template.setConnectionFactory(getJedisConnectionFactory(properties));
		// afterPropertiesSet checks that a connection factory is set and installs the default
		// serializers.
		template.afterPropertiesSet();
		return template;
	}
}

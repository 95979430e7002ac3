/*
 * Holds Redis connection settings as a mutable bean with boxed fields, filled through setters and
 * read by RedisManager when it builds Jedis clients, connection factories and templates.
 */
package com.fy.javanode.db;

/**
 * Redis连接设置，由DbConfig从config.properties填充
 */
public class RedisProperties {

	private String host;
	/**
	 * Boxed: a value never set stays null and throws NullPointerException when RedisManager
	 * unboxes it.
	 */
	private Integer port;
	/**
	 * getJedis skips auth when StringUtil.isEmpty holds, and RedisPassword.of maps null or empty
	 * to no password.
	 */
	private String password;
	/**
	 * The database index, sent with SELECT by getJedis and set on the standalone configuration.
	 */
	private Integer database;
	/**
	 * Milliseconds, used both as the Jedis timeout and as the factory's connect and read timeouts.
	 */
	private Integer timeout;
	private Integer maxIdle;
	private Integer maxTotal;
	private Long maxWaitMillis;
	private Boolean testOnBorrow;
	private Boolean testWhileIdle;
	private Boolean testOnReturn;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getDatabase() {
		return database;
	}

	public void setDatabase(Integer database) {
		this.database = database;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public Integer getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(Integer maxIdle) {
		this.maxIdle = maxIdle;
	}

	public Integer getMaxTotal() {
		return maxTotal;
	}

	public void setMaxTotal(Integer maxTotal) {
		this.maxTotal = maxTotal;
	}

	public Long getMaxWaitMillis() {
		return maxWaitMillis;
	}

	public void setMaxWaitMillis(Long maxWaitMillis) {
		this.maxWaitMillis = maxWaitMillis;
	}

	public Boolean getTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(Boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public Boolean getTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(Boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public Boolean getTestOnReturn() {
		return testOnReturn;
	}

	public void setTestOnReturn(Boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

}

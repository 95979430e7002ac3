/*
 * Reads config.properties from the classpath into public static fields holding JDBC, MongoDB and
 * Redis connection settings. Callers must run loadConfig before reading any field, because each
 * one stays null until then. Loading errors are logged, not thrown, so a bad file leaves some or
 * all fields unset.
 */
package com.fy.javanode.constants;

import com.fy.javanode.db.RedisProperties;
import com.fy.wetoband.tool.AbstractTool;

import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class DbConfig{

	private static final Logger logger = LoggerFactory.getLogger(AbstractTool.class);
	
    public static String JDBC_DRIVER;
    public static String JDBC_URL;
    public static String JDBC_USERNAME;
    public static String JDBC_PASSWORD;

    public static String MONGODB_IP;
    public static Integer MONGODB_PORT;
    public static String MONGODB_DBNAME;
    public static String MONGODB_USERNAME;
    public static String MONGODB_PASSWORD;
    
    public static RedisProperties REDIS_PROPERTIES; 

    
    /**
     * Spring's loadAllProperties merges every classpath resource named config.properties. Keys
     * that are absent and have no default below are stored as null.
     */
    public static void loadConfig(){
    	try {
    			Properties properties = PropertiesLoaderUtils.loadAllProperties("config.properties");
       
                JDBC_DRIVER = properties.getProperty("JDBC_DRIVER");
                JDBC_URL = properties.getProperty("JDBC_URL");
                JDBC_USERNAME = properties.getProperty("JDBC_USERNAME");
                JDBC_PASSWORD = properties.getProperty("JDBC_PASSWORD");
                
                MONGODB_IP = properties.getProperty("MONGODB_IP");
                // A missing MONGODB_PORT falls back to 27017. A non-numeric value throws
                // NumberFormatException, which is caught below, so this field and every later one
                // keep their previous values for this call.
                MONGODB_PORT = Integer.valueOf(Optional.ofNullable(properties.getProperty("MONGODB_PORT")).orElse("27017"));
                MONGODB_DBNAME = properties.getProperty("MONGODB_DBNAME");
                MONGODB_USERNAME = properties.getProperty("MONGODB_USERNAME");
                MONGODB_PASSWORD = properties.getProperty("MONGODB_PASSWORD");
                // The Redis settings are built in a local object and published to REDIS_PROPERTIES
                // only at the end. A parse failure on any Redis number therefore leaves the
                // previous value (null on first load) rather than a half-filled one.
                RedisProperties redisProperties = new RedisProperties();
                redisProperties.setHost(properties.getProperty("REDIS_HOST"));
                // The fallback "-0" parses to the int 0.
                redisProperties.setDatabase(Integer.valueOf(Optional.ofNullable(properties.getProperty("REDIS_DATABASE")).orElse("-0")));
                redisProperties.setPort(Integer.valueOf(Optional.ofNullable(properties.getProperty("REDIS_PORT")).orElse("6379")));
                redisProperties.setPassword(properties.getProperty("REDIS_PASSWORD"));
                redisProperties.setTimeout(Integer.valueOf(Optional.ofNullable(properties.getProperty("REDIS_TIMEOUT")).orElse("3000")));
                redisProperties.setMaxIdle(Integer.valueOf(Optional.ofNullable(properties.getProperty("REDIS_MAXIDLE")).orElse("100")));
                redisProperties.setMaxTotal(Integer.valueOf(Optional.ofNullable(properties.getProperty("REDIS_MAXTOTAL")).orElse("100")));
                redisProperties.setMaxWaitMillis(Long.valueOf(Optional.ofNullable(properties.getProperty("REDIS_MAX_WAIT_MILLIS")).orElse("3000")));
                // Boolean.valueOf yields true only for "true", ignoring case. Any other value that
                // is present, such as "yes", gives false, and it never throws.
                redisProperties.setTestOnBorrow(Boolean.valueOf(Optional.ofNullable(properties.getProperty("REDIS_TEST_ON_BORROW")).orElse("true")));
                redisProperties.setTestWhileIdle(Boolean.valueOf(Optional.ofNullable(properties.getProperty("REDIS_TEST_WHILE_IDLE")).orElse("true")));
                redisProperties.setTestOnReturn(Boolean.valueOf(Optional.ofNullable(properties.getProperty("REDIS_TEST_ON_RETURN")).orElse("true")));
                REDIS_PROPERTIES = redisProperties;
    	} catch (Exception e) {
    		// The exception is swallowed after logging. Fields assigned before the failing line
    		// keep their new values.
    		logger.error("获取数据库配置时出错",e);
    	}
    }
}

/*
 * Builds a new single-server MongoClient on each call with nothing cached, so the caller owns and
 * closes every client.
 */
package com.fy.javanode.db;

import com.fy.javanode.utils.StringUtil;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import org.springframework.stereotype.Component;

/**
 * 为工具创建MongoClient
 */
@Component("mongoDBClientManager")
public class MongoDBClientManager {

	/**
	 * Credentials for dbName are used only when a user name is set.
	 */
	public MongoClient getMongoClient(String ip, Integer port, String userName, String dbName, String password) {
		ServerAddress address = new ServerAddress(ip, port);
		if (StringUtil.isEmpty(userName)) {
			return new MongoClient(address);
		}
		// A null password becomes an empty char array, so createCredential never receives null.
		MongoCredential credential = MongoCredential.createCredential(userName, dbName, password == null ? new char[0] : password.toCharArray());
		return new MongoClient(address, credential, MongoClientOptions.builder().build());
	}
}

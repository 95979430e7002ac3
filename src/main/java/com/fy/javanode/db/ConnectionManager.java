/*
 * Opens a new JDBC connection on every call; the caller must close it.
 */
package com.fy.javanode.db;

import com.fy.javanode.utils.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.springframework.stereotype.Component;

/**
 * 为工具创建JDBC连接
 */
@Component("connectionManager")
public class ConnectionManager {

	public Connection getConnection(String driver, String url, String user, String password) throws ClassNotFoundException, SQLException {
		// With no driver class name, DriverManager has to find an already registered driver for
		// the URL.
		if (!StringUtil.isEmpty(driver)) {
			Class.forName(driver);
		}
		return DriverManager.getConnection(url, user, password);
	}
}

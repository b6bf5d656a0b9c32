/*
 * Stand-in for the web framework's access to the system database (not served by any registry):
 * JDBC to the data source named by the setting sys_datasourceName, with the url, user and
 * password that ReadConfInfo gives for it. Result sets stay open until close().
 */
package com.runqian.mis2.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DBAccess {
	private Connection conn;
	private final List<Statement> statements = new ArrayList<Statement>();

	public Connection getConnectionFromDBA() throws SQLException {
		if (conn == null) {
			String prefix = "datasource." + ReadConfInfo.getProperty("sys_datasourceName") + ".";
			conn = DriverManager.getConnection(ReadConfInfo.getProperty(prefix + "url"),
					ReadConfInfo.getProperty(prefix + "user"), ReadConfInfo.getProperty(prefix + "password"));
		}
		return conn;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return prepare(sql, new ArrayList()).executeQuery();
	}

	public ResultSet executeQuery(String sql, List params) throws SQLException {
		return prepare(sql, params).executeQuery();
	}

	public int executeUpdate(String sql) throws SQLException {
		return prepare(sql, new ArrayList()).executeUpdate();
	}

	public int executeUpdate(String sql, List params) throws SQLException {
		return prepare(sql, params).executeUpdate();
	}

	private PreparedStatement prepare(String sql, List params) throws SQLException {
		PreparedStatement ps = getConnectionFromDBA().prepareStatement(sql);
		statements.add(ps);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	public void close() {
		try {
			for (Statement statement : statements) {
				statement.close();
			}
			statements.clear();
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (SQLException e) {
			// the connection is dropped either way
			conn = null;
		}
	}
}

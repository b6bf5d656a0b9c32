/*
 * Gives access to an embedded H2 database that caches data sets, and runs the SQL helpers that
 * work against it. A static initializer reads an XML config once per class load and builds a
 * shared connection pool from it. The same step sets the TCP port that startServer uses to start
 * an optional network server. Callers get a pooled connection, pass it to the query, update and
 * table-name helpers, and then hand it to close. stopServer disposes of the pool and stops the
 * server, which ends use for every instance, because the pool is static.
 */
package com.ixrotor.cache.h2;

import com.geezn.config.utils.GezConfigUtil;
import com.geezn.exception.GeeznException;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.schedule.utils.PathUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.Server;
import org.jdom.Document;
import org.jdom.Element;

/**
 * h2工具类
 */
public class H2Utils {
	/**
	 * One server per instance, while the pool and all config fields are static and shared by every
	 * instance.
	 */
	private Server h2Server;
	private static final String MODULE_NAME = "CacheDataSet";

	private static String configPath = "/mis2/custom/dataSetCache/H2DataSetCacheConfig.xml";

	/**
	 * Stays empty unless the configured URL contains a colon followed by digits, and startServer
	 * does nothing while it is empty.
	 */
	private static String tcpPort = "";
	private static String username = "sa";
	private static String password = "";
	private static String url = "jdbc:h2:" + PathUtils.getAppRealPath()
			+ "/mis2/custom/h2db/dataSetDefine";

	private static JdbcConnectionPool connectionPool = null;

	static {
		// A null document, such as when the config cannot be loaded, leaves the defaults above in
		// place, and the fallback below then builds the pool from them.
		Document doc = GezConfigUtil.loadXMLConfig(PathUtils.getAppRealPath() + configPath);
		if (doc != null) {
			Element root = doc.getRootElement();
			// 使用h2所需配置
			String configUserName = root.getChildText("username");
			String configPassword = root.getChildText("password");
			String configUrl = root.getChildText("url");
			int maxWait = 10000;
			int maxActive = 1000;
			// Empty or missing elements fall back to the same defaults, so a config only overrides
			// what it sets.
			username = ((configUserName != null) && (!"".equals(configUserName))) ? configUserName : "sa";
			password = ((configPassword != null) && (!"".equals(configPassword))) ? configPassword : "";
			if ((configUrl != null) && (!"".equals(configUrl))) {
				url = configUrl;
				// 从配置中取出使用H2所需tcpPort
				String ipAndPortRegex = ":\\d{1,6}\\b";
				Pattern pattern = Pattern.compile(ipAndPortRegex);
				Matcher matcher = pattern.matcher(configUrl);
				while (matcher.find()) {
					String portMatch = matcher.group();
					if (portMatch.length() > 1) {
						tcpPort = portMatch.substring(1);
					}
				}
			}
			String configMaxWait = root.getChildText("maxWait");
			String configMaxActive = root.getChildText("maxActive");
			if (configMaxWait != null){
				try {
					// A value that does not parse is ignored silently and keeps the default.
					maxWait = Integer.parseInt(configMaxWait.trim());
				}catch (NumberFormatException ne){}
			}
			if (configMaxActive != null){
				try {
					maxActive =Integer.parseInt(configMaxActive.trim());
				}catch (NumberFormatException ne){}
			}
			connectionPool=JdbcConnectionPool.create(url,username,password);
			// maxWait is in milliseconds, the pool's login timeout in seconds
			connectionPool.setLoginTimeout(maxWait / 1000);
			connectionPool.setMaxConnections(maxActive);
		}
		// Reached only when no config document was loaded.
		if (connectionPool == null) {
			connectionPool = JdbcConnectionPool.create(url, username, password);
		}
	}

	/**
	 * 返回本地h2数据库连接
	 */
	public Connection getConnection() throws GeeznException {
		// 连接数已满时，连接池等待空闲连接直至超时
		try {
			// The caller owns the returned connection and should return it through close.
			return connectionPool.getConnection();
		} catch (SQLException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"DBConnectionPool create connection is failed:", e, "");
		}
	}

	/**
	 * 返回h2数据库连接
	 * @param url 数据库路径
	 * @param username 用户名
	 * @param password 密码
	 * @return Connection
	 * @throws GeeznException
	 */
	public Connection getConnection(String url, String username,
			String password) throws GeeznException {
		Connection conn = null;
		try {
			Class.forName("org.h2.Driver");
			// Opens a connection straight from the driver, outside the pool, so the pool's size
			// limit does not apply to it.
			conn = DriverManager.getConnection(url, username, password);
		} catch (SQLException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "数据库连接异常",
					e, "");
		} catch (ClassNotFoundException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "数据库驱动没有找到", e,"");
		}
		return conn;
	}

	/**
	 * 启动h2
	 */
	public void startServer() {
		// Without a port taken from the URL, no TCP server is started.
		if ((tcpPort == null) || ("".equals(tcpPort.trim()))) {
			return;
		}
		try {
			GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_DEBUG, "正在启动h2...");
			// A second call on the same instance does not start another server.
			if (h2Server == null) {
				h2Server = Server.createTcpServer(new String[] { "-tcpPort",tcpPort, "-tcpAllowOthers" }).start();
			}
		} catch (SQLException e) {
			GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,"启动h2出错：" + e.toString());
			e.printStackTrace();
			// Failure is logged and rethrown unchecked, so callers need no checked handler.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 关闭h2连接
	 */
	public void stopServer() {
		try {
			// The pool is disposed before the server is stopped; only runtime errors are caught
			// and logged.
			connectionPool.dispose();
			if (h2Server != null) {
				GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_DEBUG, "正在关闭h2...");
				h2Server.stop();
				GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_DEBUG, "关闭成功.");
			}
		} catch (RuntimeException e) {
			GEZLoggerManager.log(MODULE_NAME, GEZLoggerManager.LOGLEVEL_WARNING,"h2服务关闭的过程中出现错误");
		}
	}

	/**
	 * 
	 * @Title: getH2DataSetName
	 * @Description: 通过数据集md5码查询对应的数据集表名
	 * @param md5
	 *            数据集MD5码
	 * @param conn
	 *            h2数据库连接
	 * @return String:对应的数据集表名
	 */
	public String getH2DataSetName(String md5, Connection conn)
			throws GeeznException {
		String sql = "SELECT TABLENAME FROM H2DATASETCACHEMANAGER WHERE MD5 = ?";
		ResultSet rs = selectSqlList(sql, conn, Collections.singletonList(md5));
		String tableName = null;
		try {
			// If several rows share the MD5, the last one read is returned; with no row the result
			// is null.
			while (rs.next()) {
				tableName = rs.getString("TABLENAME");
			}
		} catch (SQLException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"方法getH2DataSetName数据库异常", e,"");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
						"方法getH2DataSetName关闭ResultSet异常", e,"");
			}
		}
		return tableName;
	}

	/**
	 * 
	 * @Description: 批量更新SQL
	 */
	public void batchInsertSql(String insertSql, List<List> insertParamList,
			Connection conn) throws GeeznException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(insertSql);
			// Each inner list is one row, bound in order to placeholders 1, 2 and so on; an empty
			// outer list executes nothing.
			for (int i = 0; i < insertParamList.size(); i++) {
				List list = insertParamList.get(i);
				for (int m = 0; m < list.size(); m++) {
					ps.setObject(m + 1, list.get(m));
				}
				ps.addBatch();
				// Flushes after index 0 on its own and then at every multiple of 100; for 250 rows
				// the batches hold 1, 100, 100 and 49 rows.
				if ((i % 100 == 0) || (i == (insertParamList.size() - 1))) {
					ps.executeBatch();
				}
			}
		} catch (SQLException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"方法batchInsertSql数据库异常", e,"");
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
						"PreparedStatement对象关闭异常", e, "");
			}
		}
	}

	/**
	 * 
	 * @Title: selectSql
	 * @Description: 查询Sql
	 * @param sql
	 * @param conn
	 * @return 返回ResultSet
	 */
	public ResultSet selectSql(String sql, Connection conn)
			throws GeeznException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			// The caller must close the returned ResultSet; this method does not close the
			// statement.
			return ps.executeQuery();
		} catch (Exception e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"方法selectSql数据库异常", e,"");
		}
	}

	/**
	 * 
	 * @Title: updateSql
	 * @Description: 修改数据库表数据（例如：insert, update, delete）
	 * @param sql
	 * @param list
	 * @param conn
	 */
	public void updateSql(String sql, List list, Connection conn) throws GeeznException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			// Parameters are bound by position, so the list order must match the placeholders in
			// the SQL.
			for (int i = 0; i < list.size(); i++) {
				ps.setObject(i + 1, list.get(i));
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"方法updateSql数据库异常", e,"");
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
						"PreparedStatement对象关闭异常", e,"");
			}
		}

	}

	/**
	 * 
	 * @Title: hasTableName
	 * @Description: 查询指定表名是否存在
	 * @param tableName
	 *            指定表名称
	 * @param conn
	 *            h2数据库连接
	 * @return boolean
	 */
	public boolean hasTableName(String tableName, Connection conn) throws GeeznException {
		String[] types = { "TABLE" };
		try {
			DatabaseMetaData meta = conn.getMetaData();
			// The name is uppercased to match how H2 stores unquoted identifiers; any matching row
			// counts as existing.
			ResultSet rsTables = meta.getTables(null, null,
					tableName.toUpperCase(), // 表名(大写)
					types);
			try {
				if (!rsTables.next()) {
					return false;
				}
			} finally {
				rsTables.close();
			}
		} catch (SQLException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"方法hasTableName数据库异常", e, "");
		}
		return true;
	}

	/**
	 * 
	 * @Title: changeTableName
	 * @Description: 表名防重复，如果有相同表名，名字后面加下划线自动修改表名
	 * @param dataSetName
	 *            当前表名
	 * @param conn
	 *            h2数据库连接
	 * @return
	 */
	public String changeTableName(String dataSetName, Connection conn) throws GeeznException {
		// Appends one underscore per clash until a name is free; if ORDERS and ORDERS_ exist, the
		// result is ORDERS__.
		if (hasTableName(dataSetName, conn)) {
			// 表名已经存在
			dataSetName = dataSetName + "_";
			dataSetName = changeTableName(dataSetName, conn);
		}
		return dataSetName;
	}

	/**
	 * 
	 * @Title: updateSQL
	 * @Description: 修改表数据操作（create,drop)
	 * @param sql
	 *            sql语句
	 * @param conn
	 *            h2数据库连接
	 */
	public void updateSQL(String sql, Connection conn) throws GeeznException {
		// Takes no parameters, so the statement must be complete, as for CREATE or DROP.
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"方法updateSQL数据库异常", e, "");
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				throw new GeeznException(MODULE_NAME,GEZLoggerManager.LOGLEVEL_ERROR,
						"PreparedStatement对象关闭异常", e, "");
			}
		}

	}

	/**
	 * 
	 * @Description: 关闭h2数据库连接
	 * @param conn
	 *            h2数据库连接
	 */
	public void close(Connection conn) {
		// A null connection is skipped, and close errors are printed rather than thrown, so
		// cleanup never interrupts the caller.
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the list values to the placeholders by position; the caller closes the returned
	 * ResultSet, as getH2DataSetName does.
	 */
	public ResultSet selectSqlList(String sql, Connection conn, List list)
			throws GeeznException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < list.size(); i++) {
				ps.setObject(i + 1, list.get(i));
			}
			return ps.executeQuery();
		} catch (SQLException e) {
			throw new GeeznException(MODULE_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"方法selectSql数据库异常", e,"");
		} 
	}
}

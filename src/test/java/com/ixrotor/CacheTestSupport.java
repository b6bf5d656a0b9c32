package com.ixrotor;

import com.ixrotor.cache.h2.H2Utils;
import com.ixrotor.cacheManager.domain.DataSetCacheInfo;
import com.ixrotor.cacheManager.utils.CacheDataSetUtils;
import com.runqian.mis2.util.ReadConfInfo;

import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.json.JSONObject;
import org.junit.Before;

/**
 * Fresh databases for each test: the system database "sys" with the shipped schema, a source
 * table SRC and the definitions "items" (on mis2datasource) and "prods" (on the data source
 * "other"), and an empty H2 cache database.
 */
public abstract class CacheTestSupport {
	protected static final String H2_CLASS = "com.ixrotor.cache.h2.H2CacheDataSetClass";
	protected final CacheDataSetUtils cdsu = new CacheDataSetUtils();

	@Before
	public void resetDatabases() throws Exception {
		execute("sys", "DROP ALL OBJECTS");
		try (Connection conn = connect("sys"); Reader schema = new FileReader("sql/gez_DataSetCache.sql")) {
			RunScript.execute(conn, schema);
		}
		execute("sys", "CREATE TABLE src (item_id INT, name VARCHAR(20), created TIMESTAMP)");
		execute("sys", "INSERT INTO src VALUES (1, 'a', TIMESTAMP '2026-01-02 03:04:05'), (2, '', NULL), (3, 'null', NULL)");
		execute("other", "DROP ALL OBJECTS");
		execute("other", "CREATE TABLE prod (code VARCHAR(5), qty INT)");
		execute("other", "INSERT INTO prod VALUES ('p1', 5), ('p2', 7)");
		execute("cache", "DROP ALL OBJECTS");
		define("items", "mis2datasource", "SELECT * FROM src", 0, 600000);
		define("prods", "other", "SELECT * FROM prod", 0, 600000);
	}

	/** A connection to a data source of the test settings, or to the H2 cache ("cache"). */
	protected static Connection connect(String dataSource) throws Exception {
		if ("cache".equals(dataSource)) {
			return new H2Utils().getConnection();
		}
		String prefix = "datasource." + dataSource + ".";
		return DriverManager.getConnection(ReadConfInfo.getProperty(prefix + "url"),
				ReadConfInfo.getProperty(prefix + "user"), ReadConfInfo.getProperty(prefix + "password"));
	}

	protected static void execute(String dataSource, String sql) throws Exception {
		try (Connection conn = connect(dataSource); Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	/** The first value of the first row, or null without rows. */
	protected static Object query(String dataSource, String sql) throws Exception {
		try (Connection conn = connect(dataSource); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	protected static long count(String dataSource, String sql) throws Exception {
		return ((Number) query(dataSource, sql)).longValue();
	}

	protected static void define(String name, String dataSourceName, String sql, int cacheType, long refreshTime)
			throws Exception {
		JSONObject define = new JSONObject().put("dataSourceName", dataSourceName).put("datasetName", name)
				.put("cacheClass", H2_CLASS).put("sql", sql).put("cacheRowNum", 0).put("fieldNum", 0)
				.put("fields", "[]").put("cacheType", cacheType);
		JSONObject strategy = new JSONObject().put("refreshTime", refreshTime);
		try (Connection conn = connect("sys")) {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO gez_DataSetCacheDefine"
					+ " (CacheDataSetName, Description, CacheDataSetDefine, RefreshStrategy) VALUES (?, ?, ?, ?)");
			ps.setString(1, name);
			ps.setString(2, name + " test definition");
			ps.setString(3, define.toString());
			ps.setString(4, strategy.toString());
			ps.executeUpdate();
		}
	}

	/** Caches a definition as the library's user does and returns its cache state. */
	protected DataSetCacheInfo cache(String name) throws Exception {
		cdsu.createDataSetCache(cdsu.getDataSetDefine("CacheDataSetName", name));
		return cdsu.getDataSetCacheInfo("CacheDataSetName", name);
	}

	/** Sets every cache's three times in the system database to 2000-01-01. */
	protected static void ageAllCaches() throws Exception {
		execute("sys", "UPDATE gez_DataSetCacheManager SET DSLastModifyTime = TIMESTAMP '2000-01-01 00:00:00',"
				+ " DSLastUpdateTime = TIMESTAMP '2000-01-01 00:00:00', DSLastVisitTime = TIMESTAMP '2000-01-01 00:00:00'");
	}

	/** Whether the named cache's given time in the system database was set after 2000-01-01. */
	protected static boolean touched(String name, String timeColumn) throws Exception {
		return count("sys", "SELECT COUNT(*) FROM gez_DataSetCacheManager WHERE CacheDataSetName = '" + name
				+ "' AND " + timeColumn + " > TIMESTAMP '2001-01-01 00:00:00'") == 1;
	}
}

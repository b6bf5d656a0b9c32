/*
 * Caches report datasets in an H2 database: each dataset's rows go into their own table, and the
 * management table H2DATASETCACHEMANAGER maps the dataset's hash key (MD5) to that table's name,
 * its last-modify time and the dataset name. cacheDataSet and updateDataSet fetch the data and its
 * hash, create the management table if absent, remove any older table and row for the same key,
 * then call saveDataSet, which builds CREATE TABLE, a batch INSERT and an optional CREATE INDEX
 * from the DataSet's column names and types. queryDataSet reads the management row and rebuilds a
 * DataSet from the cached table. The SQL helper methods replace #dsName# placeholders with cached
 * table names from buildTableNameMap before running. Every public method except main opens its own
 * connection through H2Utils and closes it in finally.
 */
package com.ixrotor.cache.h2;

import com.geezn.exception.GeeznException;
import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.ReadConfInfo;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.ixrotor.cache.dataset.CacheComplexDataSet;
import com.ixrotor.cacheManager.domain.Cache;
import com.ixrotor.cacheManager.domain.DataSetCacheInfo;
import com.ixrotor.cacheManager.utils.CacheDataSetUtils;
import com.ixrotor.common.log.GEZLoggerManager;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类主要职能： 1、数据集的更新（增加、删除、修改）和查询 2、SQL语句的查询、修改
 * 
 * 数据集缓存存放在H2数据库中，缓存信息记录在管理表H2DATASETCACHEMANAGER中
 */
public class H2CacheDataSetClass implements CacheComplexDataSet {

	/**
	 * Passed as the first argument of every GeeznException built in this class.
	 */
	private static final String CACHE_DATA_SET_NAME = "CacheDataSet";

	/**
	 * 将传进来的数据集放入缓存中去，系统数据源的SQL数据集直接查询得到
	 * 
	 * @param dataSetConfig
	 * @param context
	 * @param dsLastModifyTime
	 * @return
	 */
	public Cache cacheDataSet(DataSetConfig dataSetConfig, Context context,
                              Timestamp dsLastModifyTime) {
		CacheDataSetUtils cdsu = new CacheDataSetUtils();
		H2Utils h2 = new H2Utils();
		Connection conn = null;
		Cache cache = new Cache();
		try {
			conn = h2.getConnection();
			// Auto-commit is off so that the data rows and the management row written by
			// saveDataSet take effect only at the single commit below.
			conn.setAutoCommit(false);
			DataSet dataSet = null;
			// SQL datasets on the data source named by the sys_datasourceName property are read
			// directly through DBAccess; every other config is resolved by CacheDataSetUtils with
			// the report context.
			if (dataSetConfig instanceof SQLDataSetConfig
					&& dataSetConfig.getDataSourceName().equals(
							ReadConfInfo
									.getProperty("sys_datasourceName"))) {
				dataSet = loadDataSetFromConfig(dataSetConfig, dataSet);
			} else {
				dataSet = cdsu.getDataSet(dataSetConfig, context);
			}
			// The hash is the MD5 primary key of the management row and the key of the returned
			// Cache.
			String md5 = cdsu.getDataSetHashCode(dataSetConfig, context);
			/* 如果系统中没有定义缓存表的存在，则做一些基础操作 */
			if (!h2.hasTableName("H2DATASETCACHEMANAGER", conn)) {
				String createTableSql = "CREATE TABLE H2DATASETCACHEMANAGER (MD5 varchar(255) Primary Key,"
						+ "TABLENAME VARCHAR(255),"
						+ "DSLASTMODIFYTIME DATE,"
						+ "DATASETNAME VARCHAR(255))";
				h2.updateSQL(createTableSql, conn);
			}

			// A stored name that is non-null, non-empty and not the text "null" means an entry
			// already exists; it is removed first because the INSERT into the management table
			// would otherwise hit the MD5 primary key again.
			if (h2.getH2DataSetName(md5, conn) != null
					&& "".equals(h2.getH2DataSetName(md5, conn)) == false
					&& "null".equals(h2.getH2DataSetName(md5, conn)) == false) {
				/* 已存在旧的缓存表，先删除 */
				deleteDataSetByKey(md5, conn);
			}
			saveDataSet(dataSet, md5, dsLastModifyTime, conn);
			conn.commit();

			// 转化缓存实体返回
			cache.setKey(md5);
			cache.setDataSet(dataSet);
			// dsLastModifyTime must be non-null; a null value throws here, after the commit, so
			// the rows stay saved while the Cache lacks its timeout.
			cache.setTimeOut(dsLastModifyTime.toString());
		} catch (Exception e) {
			// Failures are only printed; the caller still gets the Cache, with no key or dataset
			// if the failure came before the commit.
			e.printStackTrace();
		} finally {
			h2.close(conn);
		}
		return cache;
	}

	/**
	 * This runs the config SQL through DBAccess and copies the rows. A failed query throws, so no
	 * partial dataset is cached.
	 */
	private DataSet loadDataSetFromConfig(DataSetConfig dataSetConfig,
			DataSet dataSet) throws GeeznException {
		DBAccess dba = null;
		try {
			dba = new DBAccess();
			SQLDataSetConfig sdsc = (SQLDataSetConfig) dataSetConfig;
			ResultSet rs = dba.executeQuery(sdsc.getSQL());
			dataSet = new DataSet(dataSetConfig.getName());
			/**
			 * 把dataSet的列名赋值成查出来的字段名
			 */
			int num = rs.getMetaData().getColumnCount();
			// One slot more than the result columns: slot 0 is set to INTEGER and slot i+1 holds
			// the JDBC type of column i+1, so three result columns give an array of length 4;
			// names are read from index 1 below in step with it.
			int[] colTypes = new int[num + 1];
			colTypes[0] = Types.INTEGER;
			for (int i = 0; i < num; i++) {
				dataSet.addCol(rs.getMetaData().getColumnName(i + 1));
				colTypes[i + 1] = rs.getMetaData().getColumnType(i + 1);
			}
			dataSet.setColType(colTypes);

			/**
			 * 把dataSet中的每行的值跟查出来的值赋值一样
			 */
			int rowIndex = 1;
			String[] cols = dataSet.getColNames();
			// Rows are appended with addRowData and filled at 1-based rowIndex; null, empty
			// strings and the text "null" are all stored as null, so a VARCHAR value "null" reads
			// back as null.
			while (rs.next()) {
				dataSet.addRowData();
				for (int j = 1; j < cols.length; j++) {
					// Values are looked up by column name, not by position.
					Object data = rs.getObject(cols[j]);
					if (data == null || "".equals(data) || "null".equals(data)) {
						dataSet.setData(rowIndex, j, null);
					} else {
						dataSet.setData(rowIndex, j, data);
					}
				}
				rowIndex++;
			}

		} catch (SQLException e) {
			// The incoming dataSet argument is replaced, never read; DBAccess is closed in finally
			// whether the copy succeeds or throws.
			throw new GeeznException(CACHE_DATA_SET_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"获取数据库结果异常", e, "");
		} finally {
			if (dba != null) {
				dba.close();
			}
		}
		return dataSet;
	}

	/**
	 * 把结果集转换成dataSet
	 * 
	 * @param rs
	 * @return
	 */
	private DataSet toDataSet(ResultSet rs) throws GeeznException {
		// The result has an empty name; a SQLException while copying throws, so no partial result
		// is returned.
		DataSet dataSet = new DataSet("");
		try {
			/**
			 * 把dataSet的列名赋值成查出来的字段名
			 */
			int num = rs.getMetaData().getColumnCount();
			int[] colTypes = new int[num + 1];
			colTypes[0] = Types.INTEGER;
			for (int i = 0; i < num; i++) {
				dataSet.addCol(rs.getMetaData().getColumnName(i + 1));
				colTypes[i + 1] = rs.getMetaData().getColumnType(i + 1);
			}
			dataSet.setColType(colTypes);

			/**
			 * 把dataSet中的每行的值跟查出来的值赋值一样
			 */
			int rowIndex = 1;
			String[] cols = dataSet.getColNames();
			// Same copy as in loadDataSetFromConfig, with the same null normalisation; the result
			// set is consumed to its end and left open.
			while (rs.next()) {
				dataSet.addRowData();
				for (int j = 1; j < cols.length; j++) {
					Object data = rs.getObject(cols[j]);
					if (data == null || "".equals(data) || "null".equals(data)) {
						dataSet.setData(rowIndex, j, null);
					} else {
						dataSet.setData(rowIndex, j, data);
					}
				}
				rowIndex++;
			}
		} catch (SQLException e) {
			throw new GeeznException(CACHE_DATA_SET_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"获取数据库结果异常", e, "");
		}
		return dataSet;
	}

	/**
	 * 将dataSet直接存到对应的表中，不需要在意表中之前有没有其他数据
	 * 
	 * @param dataSet
	 * @param md5
	 * @param dsLastModifyTime
	 * @param conn
	 * @throws Exception
	 */
	private void saveDataSet(DataSet dataSet, String md5,
                             Timestamp dsLastModifyTime, Connection conn) throws Exception {

		H2Utils h2 = new H2Utils();

		// H2Utils derives the table name from the dataset name; the same name is written into the
		// management row below.
		String tableName = h2.changeTableName(dataSet.getDataSetName(), conn);
		// An existing table with this name is reused as it is, so its columns must match the
		// INSERT built from this DataSet.
		if (!h2.hasTableName(tableName, conn)) {
			// 插入新的表
			String createSql = buildCreateTableSql(dataSet, tableName);
			/* 更新数据集 */
			h2.updateSQL(createSql, conn);
		}
		/* 将数据插入表中 */
		String insertSql = buildInsertSql(dataSet, tableName);
		List<List> insertParamList = new ArrayList();
		// getRowData is 1-based, and params[m] belongs to column m+1, which is why the type is
		// read from getColType()[m+1]; for row 1, params[0] is column 1 with type colType[1].
		for (int i = 0; i < dataSet.getRowCount(); i++) {
			Object[] params = dataSet.getRowData(i + 1);
			List paramList = new ArrayList();
			for (int m = 0; m < params.length; m++) {
				if (params[m] != null) {
					if (dataSet.getColType()[m + 1] == Types.TIMESTAMP) {
						Object valueObject = params[m];
						// The copy keeps the time only to the millisecond; any finer nanoseconds
						// are dropped.
						if (valueObject instanceof Timestamp) {
							Timestamp time = (Timestamp) valueObject;
							paramList.add(new Timestamp(time.getTime()));
						} else {
							// Non-Timestamp values in TIMESTAMP columns go through reflection;
							// when that fails the parameter is null and the column is stored as
							// SQL null.
							paramList.add(convertToTimestamp(params[m]));
						}

					} else {
						paramList.add(params[m]);
					}
				} else {
					paramList.add(null);
				}
			}
			insertParamList.add(paramList);
		}

		// All rows go in one batch on the shared connection, before the management row, so both
		// fall under the caller's commit.
		h2.batchInsertSql(insertSql, insertParamList, conn);
		/* 将缓存信息录入管理表中 */
		String insertManageSql = "INSERT INTO H2DATASETCACHEMANAGER"
				+ " (MD5,TABLENAME,DSLASTMODIFYTIME,DATASETNAME) VALUES (?,?,?,?)";
		List paramList = new ArrayList();
		paramList.add(md5);
		paramList.add(tableName);
		paramList.add(dsLastModifyTime);
		paramList.add(dataSet.getDataSetName());
		// dsLastModifyTime goes into a DATE column of the management table.
		h2.updateSql(insertManageSql, paramList, conn);
		/* 为表添加索引 */
		String createIndexSql = buildCreateIndexSql(dataSet, tableName);
		// No index is created when no column name contains _ID.
		if (createIndexSql != null) {
			h2.updateSQL(createIndexSql, conn);
		}
	}

	/* 通过反射调用timestampValue方法转换成Timestamp，失败时返回null */
	private Timestamp convertToTimestamp(Object value) {
		try {
			// Looks up a public no-argument timestampValue method on the value's runtime class; a
			// missing method, a failing call or a non-Timestamp result all end in null.
			Method method = value.getClass().getMethod("timestampValue");
			return (Timestamp) method.invoke(value);

		} catch (Exception e) {
			return null;
		}
	}

	/* 将dataSet插入表中 */
	private String buildInsertSql(DataSet dataSet, String tableName) {
		// For columns A and B and table T this yields INSERT INTO T ( A ,B )VALUES (? ,? ); names
		// are inserted unquoted, and index 0 of the column names is skipped as everywhere else.
		String insertSql = "INSERT INTO ";
		insertSql = insertSql + tableName + " ";

		String[] colNames = dataSet.getColNames();

		String key = "( ";
		for (int i = 1; i < colNames.length; i++) {
			key = key + colNames[i] + " ,";
		}
		key = key.substring(0, key.length() - 1);
		key = key + ")";
		insertSql = insertSql + key + "VALUES (";
		for (int n = 1; n < colNames.length; n++) {
			insertSql = insertSql + "? ,";
		}
		insertSql = insertSql.substring(0, insertSql.length() - 1);
		insertSql = insertSql + ")";
		return insertSql;
	}

	/* 构建一个表所需的sql语句 */
	private String buildCreateTableSql(DataSet dataSet, String tableName) {
		// For columns A (VARCHAR) and B (INTEGER) this yields CREATE TABLE T (A VARCHAR(4000),B
		// INTEGER); names and types share index i.
		String createSql = "CREATE TABLE ";

		createSql = createSql + tableName + " (";

		String[] colNames = dataSet.getColNames();
		int[] colTypes = dataSet.getColType();

		for (int i = 1; i < colNames.length; i++) {
			createSql = createSql + colNames[i] + " "
					+ getSqlTypeName(colTypes[i]) + ",";
		}
		/* 去除最后一个逗号，并追加“)” */
		createSql = createSql.substring(0, createSql.length() - 1);
		createSql = createSql + ")";
		return createSql;
	}

	/* 为要生成的表加上索引 */
	private String buildCreateIndexSql(DataSet dataSet, String tableName) {
		// The index is named tableName_Index_ID and covers only the first column whose upper-cased
		// name contains _ID, for example user_id; with none it returns null and the caller skips
		// it.
		String createSql = "CREATE INDEX " + tableName + "_Index_ID"
				+ " ON " + tableName + " (";

		String[] colNames = dataSet.getColNames();

		String col = null;
		for (int i = 1; i < colNames.length; i++) {
			if (colNames[i].toUpperCase().indexOf("_ID") > -1) {
				col = colNames[i];
				break;
			}
		}
		if (col == null) {
			return null;
		}
		return createSql + col + ")";
	}

	/* 为表删除索引 */
	private String buildDropIndexSql(String tableName) {
		// Gives DROP INDEX T.T_Index_ID for table T, matching the name from buildCreateIndexSql.
		String dropSql = "DROP INDEX " + tableName + "."
				+ tableName + "_Index_ID";
		return dropSql;
	}

	/* int型的列类型转换成对应的SQL类型名 */
	private String getSqlTypeName(int colTypeNumber) {
		// Maps java.sql.Types codes to column type names for CREATE TABLE; CHAR and VARCHAR get
		// length 4000, and any code not listed, such as NVARCHAR, falls back to VARCHAR(4000).
		if (colTypeNumber == Types.BIGINT) {
			return "BIGINT";
		} else if (colTypeNumber == Types.BIT) {
			return "BIT";
		} else if (colTypeNumber == Types.BINARY) {
			return "BINARY";
		} else if (colTypeNumber == Types.BLOB) {
			return "BLOB";
		} else if (colTypeNumber == Types.BOOLEAN) {
			return "BOOLEAN";
		} else if (colTypeNumber == Types.CHAR) {
			return "CHAR(4000)";
		} else if (colTypeNumber == Types.CLOB) {
			return "CLOB";
		} else if (colTypeNumber == Types.DATALINK) {
			return "DATALINK";
		} else if (colTypeNumber == Types.DATE) {
			return "DATE";
		} else if (colTypeNumber == Types.ARRAY) {
			return "ARRAY";
		} else if (colTypeNumber == Types.DECIMAL) {
			return "DECIMAL";
		} else if (colTypeNumber == Types.DISTINCT) {
			return "DISTINCT";
		} else if (colTypeNumber == Types.DOUBLE) {
			return "DOUBLE";
		} else if (colTypeNumber == Types.FLOAT) {
			return "FLOAT";
		} else if (colTypeNumber == Types.INTEGER) {
			return "INTEGER";
		} else if (colTypeNumber == Types.LONGVARBINARY) {
			return "LONGVARBINARY";
		} else if (colTypeNumber == Types.LONGVARCHAR) {
			return "LONGVARCHAR";
		} else if (colTypeNumber == Types.NULL) {
			return "NULL";
		} else if (colTypeNumber == Types.NUMERIC) {
			return "NUMERIC";
		} else if (colTypeNumber == Types.OTHER) {
			return "OTHER";
		} else if (colTypeNumber == Types.REAL) {
			return "REAL";
		} else if (colTypeNumber == Types.SMALLINT) {
			return "SMALLINT";
		} else if (colTypeNumber == Types.STRUCT) {
			return "STRUCT";
		} else if (colTypeNumber == Types.TIME) {
			return "TIME";
		} else if (colTypeNumber == Types.TIMESTAMP) {
			return "TIMESTAMP";
		} else if (colTypeNumber == Types.TINYINT) {
			return "TINYINT";
		} else if (colTypeNumber == Types.VARBINARY) {
			return "VARBINARY";
		} else if (colTypeNumber == Types.VARCHAR) {
			return "VARCHAR(4000)";
		} else {
			return "VARCHAR(4000)";
		}
	}

	private void deleteDataSetByKey(String key, Connection conn) {
		H2Utils h2 = new H2Utils();
		try {
			/* 首先收集要删除掉的表的表名，如果表名为空就无需执行下面的sql语句 */
			if (h2.hasTableName("H2DATASETCACHEMANAGER", conn)) {
				String tableName = h2.getH2DataSetName(key, conn);
				// The table name is logged at error level under the tag TEST before anything is
				// removed.
				GEZLoggerManager.log("TEST", GEZLoggerManager.LOGLEVEL_ERROR,
						"要删除的表名称为：" + tableName);
				// The management row is deleted whenever it names a table; the table is dropped
				// only when it still exists.
				if (tableName != null && "".equals(tableName) == false
						&& "null".equals(tableName) == false) {
					String sql = buildDropIndexSql(tableName);
					// 删除索引也不做了
					sql = "DROP TABLE " + tableName;
					if (h2.hasTableName(tableName, conn)) {
						h2.updateSQL(sql, conn);
					}

					sql = "DELETE FROM H2DATASETCACHEMANAGER WHERE MD5 = ?";
					List deleteParams = new ArrayList();
					deleteParams.add(key);
					// The management row is removed in the same branch, so the key no longer
					// resolves to a table.
					h2.updateSql(sql, deleteParams, conn);
				}

			}
		} catch (GeeznException e) {
			// Errors are printed, not thrown, so cacheDataSet and updateDataSet go on to
			// saveDataSet after a failed delete.
			e.printStackTrace();
		}
	}

	/**
	 * 根据md5从缓存表中删除对应的一条记录，并且删掉对应的表
	 */
	public void deleteDataSet(String key) {
		H2Utils h2 = new H2Utils();
		Connection conn = null;
		try {
			// Auto-commit is not changed here, so the drop and delete run under the connection's
			// default mode.
			conn = h2.getConnection();
			deleteDataSetByKey(key, conn);
		} catch (GeeznException e) {
			e.printStackTrace();
		} finally {
			h2.close(conn);
		}
	}

	/**
	 * 将传进来的数据集更新，出错时回滚
	 * 
	 * @param dataSetConfig
	 * @param context
	 * @param dsLastModifyTime
	 */
	public void updateDataSet(DataSetConfig dataSetConfig, Context context,
			Timestamp dsLastModifyTime) {

		CacheDataSetUtils cdsu = new CacheDataSetUtils();
		H2Utils h2 = new H2Utils();
		Connection conn = null;
		try {
			conn = h2.getConnection();
			conn.setAutoCommit(false);
			// Unlike cacheDataSet, every config goes through CacheDataSetUtils, with no direct
			// read from the system data source.
			DataSet dataSet = cdsu.getDataSet(dataSetConfig, context);
			String md5 = cdsu.getDataSetHashCode(dataSetConfig, context);
			/* 如果系统中没有定义缓存表的存在，则做一些基础操作 */
			if (!h2.hasTableName("H2DATASETCACHEMANAGER", conn)) {
				String createTableSql = "CREATE TABLE H2DATASETCACHEMANAGER (MD5 varchar(255) Primary Key,"
						+ "TABLENAME VARCHAR(255),"
						+ "DSLASTMODIFYTIME DATE,"
						+ "DATASETNAME VARCHAR(255))";
				h2.updateSQL(createTableSql, conn);
			}
			if (h2.getH2DataSetName(md5, conn) != null
					&& "".equals(h2.getH2DataSetName(md5, conn)) == false
					&& "null".equals(h2.getH2DataSetName(md5, conn)) == false) {
				/* 已存在旧的缓存表，先删除 */
				deleteDataSetByKey(md5, conn);
			}
			saveDataSet(dataSet, md5, dsLastModifyTime, conn);
			conn.commit();
		} catch (Exception e) {
			// On any failure the uncommitted work on this connection is rolled back before the
			// error is printed.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} finally {
			h2.close(conn);
		}
	}

	/**
	 * 根据这个键值，在表中查询到对应的数据集对象
	 * 
	 * @param key
	 * @return
	 */
	public Cache queryDataSet(String key) {

		H2Utils h2 = new H2Utils();
		Connection conn = null;
		try {
			conn = h2.getConnection();
			// 返回的缓存实体
			Cache cache = null;
			// 首先根据key值查出管理表中的tableName、datasetname、dslastmodifytime
			String sql = "SELECT * FROM H2DATASETCACHEMANAGER WHERE MD5 = ?";
			List queryParams = new ArrayList();
			queryParams.add(key);
			// MD5 is the primary key, so at most one row is read; with none, tableName stays null
			// and the SELECT below names a table called null.
			ResultSet rs = h2.selectSqlList(sql, conn, queryParams);
			// 用于得到queryDataSet
			String dataSetName = null;
			String tableName = null;
			Date time = null;
			while (rs.next()) {
				dataSetName = rs.getString("DATASETNAME");
				tableName = rs.getString("TABLENAME");
				time = rs.getDate("DSLASTMODIFYTIME");
			}
			// 定义dataSet开始查询结果集
			ResultSet rs2 = h2.selectSql("SELECT * FROM " + tableName, conn);
			/* 将得到的结果集合转换成DataSet */
			DataSet dataSet = new DataSet(dataSetName);
			/**
			 * 把dataSet的列名赋值成查出来的字段名
			 */
			int num = rs2.getMetaData().getColumnCount();
			int[] colTypes = new int[num + 1];
			colTypes[0] = Types.INTEGER;
			for (int i = 0; i < num; i++) {
				dataSet.addCol(rs2.getMetaData().getColumnName(i + 1));
				colTypes[i + 1] = rs2.getMetaData().getColumnType(i + 1);
			}
			dataSet.setColType(colTypes);

			/**
			 * 把dataSet中的每行的值跟查出来的值赋值一样
			 */
			int rowIndex = 1;
			String[] cols = dataSet.getColNames();
			while (rs2.next()) {
				dataSet.addRowData();
				for (int j = 1; j < cols.length; j++) {
					Object data = rs2.getObject(cols[j]);
					if (data == null || "".equals(data) || "null".equals(data)) {
						dataSet.setData(rowIndex, j, null);
					} else {
						dataSet.setData(rowIndex, j, data);
					}
				}
				rowIndex++;
			}
			if (rs != null) {
				rs.close();
			}

			// 转化缓存实体返回
			cache = new Cache();
			cache.setKey(key);
			cache.setDataSet(dataSet);
			// The timeout is the current time from CacheDataSetUtils.getTime(), not the stored
			// DSLASTMODIFYTIME.
			cache.setTimeOut(CacheDataSetUtils.getTime().toString());
			return cache;
		} catch (SQLException e) {
			// After a SQLException the method returns null and the cache entry is left in place.
			new GeeznException(CACHE_DATA_SET_NAME, GEZLoggerManager.LOGLEVEL_ERROR,
					"获取数据库结果异常", e, "");
		} catch (GeeznException e) {
			/* 如果得不到对应的记录，就直接删除掉key值对应的cache记录 */
			CacheDataSetUtils cdsu = new CacheDataSetUtils();
			try {
				// A GeeznException makes the cache entry for this key be removed through
				// CacheDataSetUtils before null is returned.
				cdsu.deleteDataSetCache(key);
			} catch (GeeznException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			h2.close(conn);
		}
		return null;
	}

	/**
	 * Placeholders of the form #dsName# become cached table names, so with sales cached as
	 * T_SALES, SELECT * FROM #sales# runs as SELECT * FROM T_SALES; replaceAll reads the name as a
	 * regular expression, and names without a cache entry stay unchanged.
	 */
	public DataSet getDataBySQL(String sql, String[] dsNames, Context context)
			throws GeeznException {
		H2Utils h2 = new H2Utils();
		ResultSet sqlRs = null;
		DataSet dataSet = null;
		Connection conn = null;
		try {
			conn = h2.getConnection();
			// 在后台调用查询接口得到相应的表名并替换占位符
			Map<String, String> map = buildTableNameMap(dsNames, context, conn);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				sql = sql.replaceAll("#" + entry.getKey() + "#",
						entry.getValue());
			}
			// 执行sql得到结果集
			sqlRs = h2.selectSql(sql, conn);
			// The result set is copied before finally closes the connection, since it cannot be
			// read afterwards.
			dataSet = toDataSet(sqlRs);
		} finally {
			h2.close(conn);
		}
		return dataSet;
	}

	/**
	 * Same as getDataBySQL, but binds the values in list to the statement's parameters; this
	 * method is not declared on CacheComplexDataSet.
	 */
	public DataSet getDataBySQLList(String sql, List list, String[] dsNames,
			Context context) throws GeeznException {
		H2Utils h2 = new H2Utils();
		ResultSet sqlRs = null;
		DataSet dataSet = null;
		Connection conn = null;
		try {
			conn = h2.getConnection();
			// 在后台调用查询接口得到相应的表名并替换占位符
			Map<String, String> map = buildTableNameMap(dsNames, context, conn);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				sql = sql.replaceAll("#" + entry.getKey() + "#",
						entry.getValue());
			}
			// 执行带参数的sql得到结果集
			sqlRs = h2.selectSqlList(sql, conn, list);
			dataSet = toDataSet(sqlRs);
		} finally {
			h2.close(conn);
		}
		return dataSet;
	}

	private Map<String, String> buildTableNameMap(String[] dsNames,
			Context context, Connection conn) throws GeeznException {

		CacheDataSetUtils cdu = new CacheDataSetUtils();
		Map<String, String> map = new HashMap();
		H2Utils h2 = new H2Utils();
		/* 循环查询各数据集对应的表名 */
		for (int i = 0; i < dsNames.length; i++) {
			String dsName = dsNames[i];
			// Each dataset name is looked up by CacheDataSetName to get its hash, which then
			// selects the table name from the management table.
			DataSetCacheInfo dataSetCacheInfo = cdu.getDataSetCacheInfo(
					"CacheDataSetName", dsName);
			try {
				String md5 = dataSetCacheInfo.getDataSetHashCode();

				String h2ManagerSql = "SELECT tableName FROM "
						+ "H2DATASETCACHEMANAGER WHERE MD5 = ?";
				List managerParams = new ArrayList();
				managerParams.add(md5);
				ResultSet rs = h2.selectSqlList(h2ManagerSql, conn, managerParams);
				String tableName = null;
				// MD5 is the primary key, so at most one row is expected; tableName stays null
				// when the dataset has no cache entry, and its placeholder then stays unchanged.
				while (rs.next()) {
					tableName = rs.getString("TABLENAME");
				}
				// 把对应的数据放入map中，在后续中以供替换sql的占位符
				if (tableName != null) {
					map.put(dsName, tableName);
				}

			} catch (SQLException e) {
				// A SQLException for one name is printed and the loop goes on, so that name's
				// placeholder is left as is.
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Runs the statement exactly as given, with no placeholder replacement, and copies the rows
	 * through toDataSet.
	 */
	public DataSet SelectDataBySQL(String sql) throws GeeznException {
		H2Utils h2 = new H2Utils();
		ResultSet rs = null;
		DataSet dataset = null;
		Connection conn = null;
		try {
			conn = h2.getConnection();
			rs = h2.selectSql(sql, conn);
			dataset = toDataSet(rs);
		} finally {
			h2.close(conn);
		}
		return dataset;
	}

	public DataSet SelectDataBySQLList(String sql, List list)
			throws GeeznException {
		H2Utils h2 = new H2Utils();
		ResultSet rs = null;
		DataSet dataset = null;
		Connection conn = null;
		try {
			conn = h2.getConnection();
			// The values in list are bound to the statement's parameters by H2Utils.selectSqlList.
			rs = h2.selectSqlList(sql, conn, list);
			dataset = toDataSet(rs);
		} finally {
			h2.close(conn);
		}
		return dataset;
	}

	public void updateDataSQL(String sql) throws GeeznException {
		H2Utils h2 = new H2Utils();
		Connection conn = null;
		try {
			conn = h2.getConnection();
			// Runs a non-query statement as given on its own connection; errors reach the caller.
			h2.updateSQL(sql, conn);
		} finally {
			h2.close(conn);
		}
	}

	public void updateDataSQLList(String sql, List list) throws GeeznException {
		H2Utils h2 = new H2Utils();
		Connection conn = null;
		try {
			conn = h2.getConnection();
			// Binds the values in list to the statement before running it.
			h2.updateSql(sql, list, conn);
		} finally {
			h2.close(conn);
		}
	}

	public void updateData(String sql, String[] dsNames, Context context) {
		H2Utils h2 = new H2Utils();
		Connection conn = null;
		try {
			conn = h2.getConnection();
			// 在后台调用查询接口得到相应的表名并替换占位符
			Map<String, String> map = buildTableNameMap(dsNames, context, conn);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				sql = sql.replaceAll("#" + entry.getKey() + "#",
						entry.getValue());
			}
			// Failures are printed, not thrown, although the interface method declares
			// GeeznException, so callers are not told of a failed update.
			h2.updateSQL(sql, conn);
		} catch (GeeznException e) {
			e.printStackTrace();
		} finally {
			h2.close(conn);
		}
	}
	
	/**
	 * Like updateData, but with bound parameters; this method is not declared on
	 * CacheComplexDataSet.
	 */
	public void updateDataList(String sql,List list, String[] dsNames, Context context) {
		H2Utils h2 = new H2Utils();
		Connection conn = null;
		try {
			conn = h2.getConnection();
			// 在后台调用查询接口得到相应的表名并替换占位符
			Map<String, String> map = buildTableNameMap(dsNames, context, conn);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				sql = sql.replaceAll("#" + entry.getKey() + "#",
						entry.getValue());
			}
			h2.updateSql(sql,list, conn);
		} catch (GeeznException e) {
			e.printStackTrace();
		} finally {
			h2.close(conn);
		}
	}

	public static void main(String[] args) {
	}
}

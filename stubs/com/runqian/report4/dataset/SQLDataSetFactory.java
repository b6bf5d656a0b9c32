/*
 * Stand-in for the report engine's SQL dataset factory (not served by any registry): runs the
 * config's SQL over JDBC on the data source the config names, whose url, user and password come
 * from ReadConfInfo's settings (datasource.<name>.url, .user, .password).
 */
package com.runqian.report4.dataset;

import com.runqian.mis2.util.ReadConfInfo;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SQLDataSetFactory implements IDataSetFactory {

	public DataSet createDataSet(Context context, DataSetConfig dataSetConfig, boolean retrieve) {
		String prefix = "datasource." + dataSetConfig.getDataSourceName() + ".";
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(ReadConfInfo.getProperty(prefix + "url"),
					ReadConfInfo.getProperty(prefix + "user"), ReadConfInfo.getProperty(prefix + "password"));
			ResultSet rs = conn.createStatement().executeQuery(((SQLDataSetConfig) dataSetConfig).getSQL());
			ResultSetMetaData meta = rs.getMetaData();
			DataSet dataSet = new DataSet(dataSetConfig.getName());
			int[] colTypes = new int[meta.getColumnCount() + 1];
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				dataSet.addCol(meta.getColumnName(i));
				colTypes[i] = meta.getColumnType(i);
			}
			dataSet.setColType(colTypes);
			while (rs.next()) {
				dataSet.addRowData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					dataSet.setData(dataSet.getRowCount(), i, rs.getObject(i));
				}
			}
			return dataSet;
		} catch (SQLException e) {
			throw new IllegalStateException("dataset " + dataSetConfig.getName() + ": " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					// nothing left to release
				}
			}
		}
	}
}

/*
 * Stand-in for the report engine's SQL dataset config (not served by any registry). This project
 * sets no parameters, so the parameter list stays empty.
 */
package com.runqian.report4.usermodel;

public class SQLDataSetConfig extends DataSetConfig {
	private String sql;
	private String[] paramExps = new String[0];

	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public int getParamCount() {
		return paramExps.length;
	}

	public String getParamExp(int i) {
		return paramExps[i];
	}

	public Object deepClone() {
		SQLDataSetConfig copy = (SQLDataSetConfig) super.deepClone();
		copy.paramExps = paramExps.clone();
		return copy;
	}
}

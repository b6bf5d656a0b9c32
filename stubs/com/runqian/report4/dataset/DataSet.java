/*
 * Stand-in for the report engine's DataSet (not served by any registry): named columns with
 * java.sql.Types codes and rows of values, with only the members this project calls.
 */
package com.runqian.report4.dataset;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
	private final String name;
	private final List<String> colNames = new ArrayList<String>();
	private int[] colType;
	private final List<Object[]> rows = new ArrayList<Object[]>();

	public DataSet(String name) {
		this.name = name;
	}

	public String getDataSetName() {
		return name;
	}

	public void addCol(String colName) {
		colNames.add(colName);
	}

	/** Slot 0 is reserved: the names stand at 1..n. */
	public String[] getColNames() {
		String[] names = new String[colNames.size() + 1];
		for (int i = 0; i < colNames.size(); i++) {
			names[i + 1] = colNames.get(i);
		}
		return names;
	}

	/** java.sql.Types codes, slot 0 reserved. */
	public void setColType(int[] colType) {
		this.colType = colType;
	}

	public int[] getColType() {
		return colType;
	}

	public void addRowData() {
		rows.add(new Object[colNames.size()]);
	}

	/** Row and column are 1-based. */
	public void setData(int row, int col, Object value) {
		rows.get(row - 1)[col - 1] = value;
	}

	public int getRowCount() {
		return rows.size();
	}

	/** The row is 1-based; the values it returns are 0-based. */
	public Object[] getRowData(int row) {
		return rows.get(row - 1);
	}
}

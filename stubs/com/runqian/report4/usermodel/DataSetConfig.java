/*
 * Stand-in for the report engine's dataset config (not served by any registry): name, data
 * source name and column titles, with a deep copy.
 */
package com.runqian.report4.usermodel;

public class DataSetConfig implements Cloneable {
	private String name;
	private String dataSourceName;
	private String[] colTitles;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public void setColTitles(String[] colTitles) {
		this.colTitles = colTitles;
	}

	/** A copy that shares no mutable part with this config. */
	public Object deepClone() {
		try {
			DataSetConfig copy = (DataSetConfig) clone();
			copy.colTitles = colTitles == null ? null : colTitles.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Custom data set configuration that passes the report context and a data set configuration into a
 * data set. It also holds a deep clone of that configuration and a switch for using the data set
 * cache, which is on by default.
 */
package com.ixrotor.showReport.cacheDataSet;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;

/**
 * 集的自定义扩展配置信息，主要是传一些系统对象到集
 * 
 */
public class CacheDataSetConfig extends CustomDataSetConfig {
	// 报表运行环境
	private Context ctx = null;
	// 要获取的数据集
	private DataSetConfig dsc = null;
	//数据集克隆
	private DataSetConfig dscClone = null;
	// 是否使用数据集缓存
	private boolean useDataSetCache = true;

	/**
	 * Leaves the context, configuration and clone all null.
	 */
	public CacheDataSetConfig() {
	}

	public CacheDataSetConfig(Context ctx, DataSetConfig dsc) {
		this.ctx = ctx;
		this.dsc = dsc;
		// The clone is taken only here, so a later `setDsc` does not update it and the two
		// configurations can then differ; `dsc` must be non-null.
		this.dscClone = (DataSetConfig) dsc.deepClone();
	}
	
	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
	
	public DataSetConfig getDsc() {
		return dsc;
	}

	public void setDsc(DataSetConfig dsc) {
		this.dsc = dsc;
	}
	public boolean isUseDataSetCache() {
		return useDataSetCache;
	}

	public void setUseDataSetCache(boolean useDataSetCache) {
		this.useDataSetCache = useDataSetCache;
	}

	public DataSetConfig getDscClone() {
		return dscClone;
	}

	public void setDscClone(DataSetConfig dscClone) {
		this.dscClone = dscClone;
	}

}

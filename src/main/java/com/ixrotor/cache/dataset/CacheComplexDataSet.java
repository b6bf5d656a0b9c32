package com.ixrotor.cache.dataset;

import com.geezn.exception.GeeznException;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.ixrotor.cacheManager.domain.Cache;

import java.sql.Timestamp;
import java.util.List;

/**
 * 与数据库交互接口
 *
 */
public interface CacheComplexDataSet {
	/**
	 * 将传进来的数据集放入缓存
	 * 
	 * @param dataSetConfig
	 * @param context
	 * @param dsLastModifyTime
	 * @return
	 */
	Cache cacheDataSet(DataSetConfig dataSetConfig, Context context,
                       Timestamp dsLastModifyTime);

	/**
	 * 更新数据缓存
	 * 
	 * @param dataSetConfig
	 * @param context
	 * @param dsLastModifyTime
	 */
	void updateDataSet(DataSetConfig dataSetConfig, Context context,
			Timestamp dsLastModifyTime);

	/**
	 * 获取md5对应的缓存实体
	 * 
	 * @param key
	 * @return
	 */
	public abstract Cache queryDataSet(String key);

	/**
	 * 删除该key对应的数据集
	 */
	public abstract void deleteDataSet(String key);

	/**
	 * 在数据库中执行sql，返回其结果集 服务于dsBuilder
	 */
	public abstract DataSet getDataBySQL(String sql, String[] dsNames,
                                         Context context) throws GeeznException;

	/**
	 * 更新类型sql,服务于dsBuilder
	 */
	public abstract void updateData(String sql, String[] dsNames, Context context)
			throws GeeznException;

	/**
	 * 在数据库中执行sql，返回其结果集 服务于数据缓存中心的sql编辑
	 */
	public abstract DataSet SelectDataBySQL(String sql) throws GeeznException;

	/**
	 * 在数据库中执行sqllist，返回其结果集 服务于数据缓存中心的sql编辑
	 */
	public abstract DataSet SelectDataBySQLList(String sql, List list)
			throws GeeznException;

	/**
	 * 在数据库中执行非查询sql 服务于数据缓存中心的sql编辑
	 */
	public abstract void updateDataSQL(String sql) throws GeeznException;

	/**
	 * 在数据库中执行非查询sqlList 服务于数据缓存中心的sql编辑
	 */
	public abstract void updateDataSQLList(String sql, List list)
			throws GeeznException;
}

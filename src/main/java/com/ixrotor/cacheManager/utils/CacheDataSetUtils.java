/*
 * Manages cached report data sets: it reads definitions from gez_DataSetCacheDefine, keys each
 * cached result by an MD5 of the macro-expanded SQL plus the evaluated parameter values, and
 * records caches in gez_DataSetCacheManager with modify, update and visit timestamps. The storage
 * itself is delegated to a CacheComplexDataSet implementation loaded by reflection from the
 * definition's cacheClass key, defaulting to H2CacheDataSetClass. The usual flow is this:
 * getDataSetConfig turns a definition into an SQLDataSetConfig and getDataSetHashCode derives the
 * key. createDataSetCache or refreshDataSetCache then fill the store and write the manager row,
 * and getDataSetCache applies the refresh strategy before reading. Database helpers open their own
 * DBAccess and close it in finally, except where a DBAccess is passed in.
 */
package com.ixrotor.cacheManager.utils;

import com.geezn.exception.GeeznException;
import com.runqian.mis2.util.DBAccess;
import com.runqian.mis2.util.ReadConfInfo;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.dataset.IDataSetFactory;
import com.runqian.report4.dataset.SQLDataSetFactory;
import com.runqian.report4.model.expression.Expression;
import com.runqian.report4.model.expression.Variant2;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;
import com.runqian.report4.util.MacroResolver2;
import com.ixrotor.cache.dataset.CacheComplexDataSet;
import com.ixrotor.cache.h2.H2Utils;
import com.ixrotor.cacheManager.domain.Cache;
import com.ixrotor.cacheManager.domain.DataSetCacheDefine;
import com.ixrotor.cacheManager.domain.DataSetCacheInfo;
import com.ixrotor.common.log.GEZLoggerManager;
import com.ixrotor.show.utils.MD5Utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：处理缓存数据集工具类
 *
 */
public class CacheDataSetUtils {
	
	//名称-日志实体类名称
	private static final String CACHE_DATA_SET_LOG_NAME = "CacheDataSet";
	
	/**
	 * 根据不同参数条件生成数据集合  hashcode
	 * @param dataSetConfig
	 * @param context
	 * @return
	 */
	public String getDataSetHashCode(DataSetConfig dataSetConfig,Context context) {
		
		String arrayString = "";
		// The cast means any non-SQL DataSetConfig fails here with ClassCastException. The key
		// text starts as the SQL after macro replacement with the given context, so the same
		// statement under different macro values gives different keys.
		SQLDataSetConfig sdsc = (SQLDataSetConfig)dataSetConfig;
		String sql = sdsc.getSQL();
		
		// 使用自定义的SQL
		arrayString = MacroResolver2.replaceMacros(sql, context).trim();
		
		// Without a context only the expanded SQL is hashed. Each parameter appends its expression
		// text, then '=' and the evaluated value; a List value is written as '=[a,b]'. Example:
		// SQL 'select * from t where id=?' with expression arg1 evaluating to 5 yields 'select *
		// from t where id=?arg1=5'; if arg1 gives [1,2] the tail is 'arg1=[1,2]'.
		if (context != null) {
			for (int i = 0; i < sdsc.getParamCount(); i++) {
				try {
					Expression exp = new Expression(context, sdsc.getParamExp(i));
					Object temp = exp.calculate(context, false);
					temp = Variant2.getValue(temp, false, false);
					// Appended only after calculate succeeds, so a parameter whose evaluation
					// throws contributes nothing; a null value contributes the bare expression
					// text with no '='.
					arrayString += sdsc.getParamExp(i);
					if (temp != null) {
						if (temp instanceof List) {
							arrayString += "=[";
							List l = (List) temp;
							for (int j = 0; j < l.size(); j++) {
								if (j > 0) {
									arrayString += "," + l.get(j);
								} else {
									arrayString += l.get(j);
								}
							}
							arrayString += "]";
						} else {
							arrayString += "=" + temp;
						}
					}
				} catch (Exception e) {
					// Evaluation failures are printed and skipped, so the key is still produced
					// from the remaining parameters.
					e.printStackTrace();
				}
			}
		}
		// The hex MD5 of the assembled text is the DataSetHashCode stored in and looked up from
		// gez_DataSetCacheManager.
		String md5Code = MD5Utils.md5(arrayString);
		return md5Code;
	}
	
	/**
	 * 查询存储缓存数据集的所有定义
	 * @return DataSetCacheDefine 返回所有的缓存数据集定义
	 * @throws GeeznException 
	 */
	public List<DataSetCacheDefine> getDataSetCacheDefines() throws GeeznException{
		// Reads every definition row with no filter; an empty table gives an empty list.
		DBAccess dba = new DBAccess();
		List<DataSetCacheDefine> list = new ArrayList<DataSetCacheDefine>();
		String sql = "SELECT * FROM gez_DataSetCacheDefine";
		ResultSet rs = null;
        try {
            rs = dba.executeQuery(sql);
            while (rs.next()) {
            	DataSetCacheDefine dataSetDefines = new DataSetCacheDefine();
            	dataSetDefines.setCacheDataSetName(rs.getString("CacheDataSetName"));/*缓存数据集名称*/
            	dataSetDefines.setDescription(rs.getString("Description"));/*说明*/
            	try {
					JSONObject cacheDataSetDefine = new JSONObject(rs.getString("CacheDataSetDefine"));/*缓存数据集定义*/
					dataSetDefines.setCacheDataSetDefine(cacheDataSetDefine);
					// IsSystemDS is read from inside the definition JSON here; when the key is
					// absent the object keeps its default flag.
					if (cacheDataSetDefine.has("IsSystemDS")) {
						dataSetDefines.setIsSystemDS(cacheDataSetDefine.getInt("IsSystemDS"));
					}
				} catch (JSONException e) {
					// The GeeznException is created but not thrown, so a malformed JSON column
					// does not stop the loop and the row is still added with that property left
					// unset.
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61cacheDataSetDefine JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	try {
					dataSetDefines.setRefreshStrategy(new JSONObject(rs.getString("RefreshStrategy")));/*刷新策略*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61refreshStrategy JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	try {
					dataSetDefines.setVisitStat(new JSONObject(rs.getString("VisitStat")));/*访问统计*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61visitStat JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	list.add(dataSetDefines);
            }
        } catch (SQLException e1) {
			// Only SQL errors are rethrown; per-column JSON errors are absorbed above.
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u67e5\u8be2gez_DataSetCacheDefine\u8868sql\u8bed\u53e5\u9519\u8bef", e1, "");
		} finally {
            // The ResultSet is closed before the DBAccess that produced it.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (dba != null) {
            	dba.close();
            }
        }
        return list;
	}

	/**
	 * 根据缓存名称删除数据集合
	 * @param tableName
	 * @throws GeeznException 
	 */
	public void deleteDataSetByName(String tableName) throws GeeznException {
		// Removes the cache-store table for the named definition. Each matching definition is
		// turned back into a config and hashed with an empty Context, so the key matches only
		// caches whose hash was computed the same way.
		DBAccess dba = new DBAccess();
		String sql = "SELECT * FROM gez_DataSetCacheDefine where cachedatasetname=?";
		List paramList = new ArrayList();
		paramList.add(tableName);
		ResultSet rs = null;
		H2Utils h2 = new H2Utils();
		Connection conn = null;
		try {
			rs = dba.executeQuery(sql, paramList);
			String md5 = "";
			// One cache-store connection serves all rows and is closed in finally.
			conn=h2.getConnection();
			while (rs.next()) {
            	DataSetCacheDefine dataSetDefines = new DataSetCacheDefine();
            	dataSetDefines.setCacheDataSetName(rs.getString("CacheDataSetName"));/*缓存数据集名称*/
            	dataSetDefines.setDescription(rs.getString("Description"));/*说明*/
            	try {
					JSONObject cacheDataSetDefine = new JSONObject(rs.getString("CacheDataSetDefine"));/*缓存数据集定义*/
					dataSetDefines.setCacheDataSetDefine(cacheDataSetDefine);
					if (cacheDataSetDefine.has("IsSystemDS")) {
						dataSetDefines.setIsSystemDS(cacheDataSetDefine.getInt("IsSystemDS"));
					}
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61cacheDataSetDefine JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	try {
					dataSetDefines.setRefreshStrategy(new JSONObject(rs.getString("RefreshStrategy")));/*刷新策略*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61refreshStrategy JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	try {
					dataSetDefines.setVisitStat(new JSONObject(rs.getString("VisitStat")));/*访问统计*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61visitStat JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	DataSetConfig dsConfig = getDataSetConfig(dataSetDefines);
            	md5 = getDataSetHashCode(dsConfig, new Context());
            	// If the index table H2DATASETCACHEMANAGER exists, the md5 is looked up there. A
            	// null, empty or 'null' name means no entry, so the table is dropped by the given
            	// name; otherwise the recorded table and its index row are removed through the
            	// md5.
            	if (h2.hasTableName("H2DATASETCACHEMANAGER",conn)) {
					String dataSetName = h2.getH2DataSetName(md5,conn);
					if(dataSetName==null||"".equals(dataSetName)||"null".equals(dataSetName)){
						dropH2DataSetTable(tableName,h2,conn);
					}else{
						dropH2DataSetTableByMd5(md5,h2,conn);
					}
				}else{
					// Without the index table, falls back to dropping a table whose name equals
					// the definition name.
					dropH2DataSetTable(tableName,h2,conn);
				}
            }
		} catch (Exception e) {
			
			// Any failure is rewrapped with the same query-error message, including JSON or
			// reflection errors from getDataSetConfig.
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u67e5\u8be2gez_DataSetCacheDefine\u8868sql\u8bed\u53e5\u9519\u8bef", e, "");
		} finally {
			// Closes the cache-store connection first, then the ResultSet and DBAccess.
			h2.close(conn);
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (dba != null) {
				dba.close();
			}
		}
	}
	/**
	 * Looks up the table name recorded for the md5 key, drops that table if it still exists, then
	 * deletes the index row. The row is deleted even when the table is already gone. A
	 * GeeznException from the helper is printed and not propagated, so callers continue.
	 */
	private void dropH2DataSetTableByMd5(String key,H2Utils h2,Connection conn){
		try {
			if(h2.hasTableName("H2DATASETCACHEMANAGER",conn)){
					String tableName = h2.getH2DataSetName(key,conn);
					if(tableName!=null&&!"".equals(tableName)&&!"null".equals(tableName)){
						if(h2.hasTableName(tableName,conn)){
							String sql1 = "DROP TABLE " + tableName;
							h2.updateSQL(sql1,conn);
						}
						String sql2 = "DELETE FROM H2DATASETCACHEMANAGER WHERE MD5 = '"+key+"'";
						h2.updateSQL(sql2,conn);
					}
			}
		} catch (GeeznException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Drops the table only when it exists, then removes every index row naming it; when the table
	 * is absent neither statement runs, so any index row naming it is kept.
	 */
	private void dropH2DataSetTable(String tableName,H2Utils h2,Connection conn) throws GeeznException{
		if (h2.hasTableName(tableName,conn)) {
			String sql1 = "DROP TABLE " + tableName;
			h2.updateSQL(sql1,conn);
			String sql = "delete H2DATASETCACHEMANAGER WHERE tableName = '" +tableName + "'";
			h2.updateSQL(sql,conn);
		}
	}
	/**
	 * 查询缓存数据集维护表的所有数据
	 * @return List 返回
	 * @throws GeeznException 
	 */
	public List<DataSetCacheInfo> getDataSetCacheInfos() throws GeeznException {
		// Joins the manager and definition tables on CacheDataSetName. Manager rows without a
		// definition are left out, and so are definitions without a cache.
		DBAccess dba = new DBAccess();
		List<DataSetCacheInfo> list = new ArrayList<DataSetCacheInfo>();
		String sql = "SELECT " +
				"cm.CacheDataSetName,cm.DataSetHashCode," +
				"cm.DSLastModifyTime,cm.DSLastUpdateTime,cm.DSLastVisitTime,cm.IsSystemDS," +
				"cd.Description,cd.CacheDataSetDefine,cd.RefreshStrategy,cd.VisitStat " +
				"FROM gez_DataSetCacheManager cm,gez_DataSetCacheDefine cd " +
				"WHERE cm.CacheDataSetName=cd.CacheDataSetName";
		ResultSet rs = null;
		//更新数据集访问时间
        try {
            rs = dba.executeQuery(sql);
           
            // Parameter list for one batched visit-time update. Index 0 holds the new
            // DSLastVisitTime, and each following entry is a hash, in the same order as the '?'
            // placeholders appended to sonSql.
            List md5List = new ArrayList();
            md5List.add(getTime());
            
            String sonSql = " WHERE ";
            while (rs.next()) {
            	DataSetCacheInfo dataSetCacheInfo = new DataSetCacheInfo();
            	DataSetCacheDefine dataSetDefines = new DataSetCacheDefine();
            	dataSetDefines.setCacheDataSetName(rs.getString("CacheDataSetName"));/*缓存数据集名称*/
            	dataSetDefines.setDescription(rs.getString("Description"));/*说明*/
            	try {
					dataSetDefines.setCacheDataSetDefine(new JSONObject(rs.getString("CacheDataSetDefine")));/*缓存数据集定义*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61cacheDataSetDefine JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	try {
					dataSetDefines.setRefreshStrategy(new JSONObject(rs.getString("RefreshStrategy")));/*刷新策略*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61refreshStrategy JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	try {
					dataSetDefines.setVisitStat(new JSONObject(rs.getString("VisitStat")));/*访问统计*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61visitStat JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	
            	dataSetCacheInfo.setDataSetHashCode(rs.getString("DataSetHashCode"));/*数据集哈希值*/
            	dataSetCacheInfo.setCacheDataSetName(rs.getString("CacheDataSetName"));/*缓存数据集名称*/
            	dataSetCacheInfo.setDSLastModifyTime(rs.getTimestamp("DSLastModifyTime"));/*数据集最后修改时间*/
            	dataSetCacheInfo.setDataSetCacheDefine(dataSetDefines);
            	dataSetCacheInfo.setDSLastUpdateTime(rs.getTimestamp("DSLastUpdateTime"));/*数据集最后更新时间*/
            	dataSetCacheInfo.setDSLastVisitTime(rs.getTimestamp("DSLastVisitTime"));/*数据集最后访问时间*/
            	// IsSystemDS comes from the manager table here, not from the definition JSON, and
            	// the nested DataSetCacheDefine keeps its default flag.
            	dataSetCacheInfo.setIsSystemDS(rs.getInt("IsSystemDS"));
                list.add(dataSetCacheInfo);
                
                // Each row adds one hash and one ' DataSetHashCode = ? OR' clause, keeping
                // placeholders and values aligned.
                md5List.add(rs.getString("DataSetHashCode"));
                sonSql += " DataSetHashCode = ? OR";
            }
            
            //没有记录时不更新
            if (md5List.size() > 1) {
	            // A size above 1 means at least one row. Cutting the last two characters removes
	            // the trailing OR: two rows give ' WHERE  DataSetHashCode = ? OR DataSetHashCode =
	            // ? ' with params [now, h1, h2].
	            sonSql = sonSql.substring(0, sonSql.length()-2);
	           
	            
	            //更新DSLastVisitTime
	            String updateTimeSql = "UPDATE gez_DataSetCacheManager SET DSLastVisitTime = ?";
				updateTimeSql += sonSql;
	            // Runs through updateDB on its own connection while this method's ResultSet is
	            // still open, so every listed data set is marked as visited by this read.
	            updateDB(updateTimeSql,md5List);
            }
            
        } catch (SQLException e) {
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u67e5\u8be2gez_DataSetCacheDefine\u548cgez_DataSetCacheManager\u8868sql\u8bed\u53e5\u9519\u8bef", e, "");
		} finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (dba != null) {
            	dba.close();
            }
        }
        return list;
	}

	/**
	 * 加载时缓存失效数据集
	 * @throws GeeznException 
	 */
	public void initDataSetCaches(List<DataSetCacheDefine> list) throws GeeznException {

            // Builds the cache now only for definitions whose cacheType is 0; other types are
            // skipped.
            for (int i = 0; i < list.size(); i++) {
                DataSetCacheDefine dataSetDefines = list.get(i);
                // The returned config is discarded. The call still throws GeeznException when a
                // required definition key is missing, which ends the loop for this entry and all
                // later ones.
                getDataSetConfig(dataSetDefines);
                //获取数据集定义
                JSONObject cacheDataSetDefine = dataSetDefines.getCacheDataSetDefine();
                try {
                    // get returns the raw JSON value, which is cast to Integer, so cacheType must
                    // be stored as a JSON integer.
                    int cacheType = (Integer)cacheDataSetDefine.get("cacheType");
                    if (cacheType == 0) {//默认缓存是失效数据集
                        createDataSetCache(dataSetDefines);
                    }
                } catch (JSONException e) {
					// A JSON error for one entry is absorbed and the loop moves on.
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "JSON\u5bf9\u8c61cacheDataSetDefine\u7684visitStat\u503c JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            }
	}
	
	/**
	 * 从缓存中获取数据集
	 * @throws GeeznException 
	 */
	public DataSet getDataSetCache(DataSetCacheInfo dataSetCacheInfo, String md5CacheId) throws GeeznException {
		// Applies the refresh strategy with a fresh Context first, so a cache due for refresh is
		// rebuilt before it is read.
		DataSetCacheDefine dataSetCacheDefine = dataSetCacheInfo.getDataSetCacheDefine();//获取数据库对应的缓存数据集的定义
		updateDataSetCacheByStrategy(dataSetCacheInfo);//判断对错处数据集定义的缓存定义进行刷新
		DBAccess dba = new DBAccess();
    	  String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
    	  JSONObject cacheDataSetDefine = dataSetCacheDefine.getCacheDataSetDefine();
    	  try {
    		  // optString falls back to the H2 class when cacheClass is absent.
    		  cacheClass = cacheDataSetDefine.optString("cacheClass", cacheClass);
    		  CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);//反射获取缓存类
              // md5CacheId is the caller's key. It is also the hash whose DSLastVisitTime is
              // updated, using the same DBAccess that is closed in finally.
              Cache cache = cacheComplexDataSet.queryDataSet(md5CacheId);//通过哈希值缓存ID获取缓存数据集对象
              updateDataSetVisitTime(md5CacheId, dba);//更新数据集访问时间
			  return cache.getDataSet();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
        // Reached only when the try block exits through the JSONException handler.
        return null;
	}
	
	/**
	 * 根据缓存定义获取缓存数据集
	 * @throws GeeznException 
	 */
	public DataSet getDataSetCache(DataSetCacheInfo dataSetCacheInfo, String md5CacheId,Context context) throws GeeznException{
		DataSetCacheDefine dataSetCacheDefine = dataSetCacheInfo.getDataSetCacheDefine();//获取数据库对应的缓存数据集的定义
		// Same as the two-argument form, except that the strategy check and any rebuild use the
		// caller's Context, which changes the hash of parameterised SQL.
		updateDataSetCacheByStrategy(dataSetCacheInfo,context);//判断对错处数据集定义的缓存定义进行刷新
		DBAccess dba = new DBAccess();
    	  String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
    	  JSONObject cacheDataSetDefine = dataSetCacheDefine.getCacheDataSetDefine();
    	  try {
    		  cacheClass = cacheDataSetDefine.optString("cacheClass", cacheClass);
    		  CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);//反射获取缓存类
              Cache cache = cacheComplexDataSet.queryDataSet(md5CacheId);//通过哈希值缓存ID获取缓存数据集对象
              updateDataSetVisitTime(md5CacheId, dba);//更新数据集访问时间
			  return cache.getDataSet();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
        return null;
	}

	/**
	 * 从数据 库中获取数据集
	 * @param dataSetConfig
	 * @param context
	 * @return
	 */
    public DataSet getDataSet(DataSetConfig dataSetConfig,Context context){
    	// Runs the query directly through the report engine's SQL factory, with no cache lookup or
    	// manager bookkeeping.
    	IDataSetFactory dsFactory = new SQLDataSetFactory();
		DataSet dataSet = dsFactory.createDataSet(context, dataSetConfig, true);
		return dataSet;
    }
	
	/**
	 * 根据哈希值判断缓存数据集
	 */
	public boolean hasDataSetCache(DataSetConfig dataSetConfig, Context context) throws GeeznException {
		
		// The key is computed exactly as it is for storage, so the same config and Context must be
		// used to find an existing cache.
		String md5Code = getDataSetHashCode(dataSetConfig, context);
		DBAccess dba = new DBAccess();
		String sql = "SELECT * FROM gez_DataSetCacheManager WHERE DataSetHashCode = '" + md5Code +"'";
		ResultSet rs = null;
		try {
			rs = dba.executeQuery(sql);
			// Only the first row decides: a non-empty hash returns true, and no rows falls through
			// to false.
			while (rs.next()) {
				String hashcode = rs.getString("DataSetHashCode");/*数据集哈希值*/
				if (hashcode == null || "".equals(hashcode)) {
					return false;
				} else {
					return true;
				}
			}
		} catch (SQLException e) {
			throw new GeeznException(  CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u67e5\u8be2gez_DataSetCacheManager\u8868sql\u8bed\u53e5\u9519\u8bef", e, "");
		} finally {
            dba.close();
        }
		return false;
	}
	
	/**
	 * 创建缓存数据集
	 * @param dataSetDefines 缓存数据集的定义
	 * @return Cache 返回缓存对象，对象包含MD5和数据集
	 * @throws GeeznException 
	 */
	public Cache createDataSetCache(DataSetCacheDefine dataSetDefines) throws GeeznException {
		// Delegates with an empty Context, so parameter expressions are evaluated without caller
		// values.
		return createDataSetCache(dataSetDefines, new Context());
	}
	/**
	 * Turns the definition into an SQLDataSetConfig and delegates; missing definition keys throw
	 * before anything is cached.
	 */
	public Cache createDataSetCache(DataSetCacheDefine dataSetDefines, Context context) throws GeeznException {
		DataSetConfig dataSetConfig = getDataSetConfig(dataSetDefines);
		return createDataSetCache(dataSetDefines, dataSetConfig, context);
	}
	/**
	 * Removes any existing manager row for the same hash before storing, so the later insert does
	 * not leave two rows with one DataSetHashCode. deleteDataSetCache touches only that row, not
	 * the stored data.
	 */
	public Cache createDataSetCache(DataSetCacheDefine dataSetDefines, DataSetConfig dataSetConfig, Context context) throws GeeznException {
    	  String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
  		  try {
			JSONObject cacheDataSetDefine = dataSetDefines.getCacheDataSetDefine();
			// getString throws when cacheClass is missing; the exception is printed and the H2
			// default stays.
			cacheClass = cacheDataSetDefine.getString("cacheClass");
		  } catch (JSONException e1) {
			e1.printStackTrace();
		  }
		CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
		String md5= getDataSetHashCode(dataSetConfig, context);
		if ( hasDataSetCache(dataSetConfig, context)) {
			deleteDataSetCache(md5);
		} 
		String cacheDataSetName= dataSetDefines.getCacheDataSetName();
		int isSystemDS= dataSetDefines.getIsSystemDS();
		// Three separate getTime calls, so the timestamps can differ by a few milliseconds; the
		// modify time is also handed to the cache class.
		Timestamp dsLastModifyTime= getTime();
		Timestamp dSLastUpdateTime= getTime();
		Timestamp dSLastVisitTime= getTime();
		Cache cache = cacheComplexDataSet.cacheDataSet(dataSetConfig, context, dsLastModifyTime);
		// The manager row is written only after cacheDataSet returns, so an exception while
		// caching leaves no new row.
		this.insertDataSetCacheManager(md5, cacheDataSetName, isSystemDS, dsLastModifyTime, dSLastUpdateTime, dSLastVisitTime);
		return cache;
	}
	/**
	 * 插入缓存数据集表
	 * @param md5 数据集的哈希值
	 * @param cacheDataSetName 缓存数据集的名字
	 * @param isSystemDS 是否为系统数据集 0否 1是
	 * @param dsLastModifyTime 数据集最后修改时间
	 * @param dSLastUpdateTime 数据集最后更新时间
	 * @param dSLastVisitTime 数据集最后访问时间
	 * @throws GeeznException 
	 */
	private void insertDataSetCacheManager(String md5, String cacheDataSetName, int isSystemDS, Timestamp dsLastModifyTime,
			Timestamp dSLastUpdateTime, Timestamp dSLastVisitTime) throws GeeznException {
		// Parameter order must follow the column list: hash, name, the three timestamps, then
		// IsSystemDS.
		String sql = "INSERT INTO gez_DataSetCacheManager (DataSetHashCode, CacheDataSetName,DSLastModifyTime,DSLastUpdateTime,DSLastVisitTime,IsSystemDS) VALUES (?,?,?,?,?,?)";
		List list = new ArrayList();
		list.add(md5);
		list.add(cacheDataSetName);
		list.add(dsLastModifyTime);
		list.add(dSLastUpdateTime);
		list.add(dSLastVisitTime);
		list.add(isSystemDS);
		DBAccess dba = new DBAccess();
		try {
			// Columns are ensured first so the insert also works on manager tables that lack
			// DSLastUpdateTime, DSLastVisitTime or IsSystemDS.
			createColumnsIfNOtExist();
			dba.executeUpdate(sql,list);
		} catch (SQLException e2) {
			// Only SQL errors are wrapped; a GeeznException from the column check propagates
			// unchanged.
			throw new GeeznException( CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, e2.getLocalizedMessage(), e2, "");
		}finally {
			if (dba != null) {
				dba.close();
			}
		}
	}
	
	/**
	 * 若缓存管理表缺少字段则添加字段
	 * @throws GeeznException
	 */
	public void createColumnsIfNOtExist()  throws GeeznException{
		DBAccess dba = new DBAccess();
		
		try {
			// Reads JDBC metadata from the DBAccess connection; the table name is upper-cased for
			// the lookup and column names are compared case-insensitively.
			Connection conn = dba.getConnectionFromDBA();
			DatabaseMetaData dbmd = conn.getMetaData();
			ResultSet rs = dbmd.getColumns(null, null, "gez_DataSetCacheManager".toUpperCase(), null);
			boolean hasDSLastUpdateTime = false,hasDSLastVisitTime=false,hasIsSystemDS=false;
			while (rs.next()) {
				
				String columnName = rs.getString("COLUMN_NAME").toLowerCase();
				
				if(columnName.equalsIgnoreCase("DSLastUpdateTime")){
					hasDSLastUpdateTime=true;
				}
				
				if(columnName.equalsIgnoreCase("DSLastVisitTime")){
					hasDSLastVisitTime=true;
				}
				
				if(columnName.equalsIgnoreCase("IsSystemDS")){
					hasIsSystemDS=true;
				}
			}

			// Each ALTER runs alone with its failure ignored, so a column that cannot be added
			// does not block the others. If the upper-case lookup found no columns, all three are
			// attempted and errors for columns that already exist are swallowed.
			try {
				if(!hasDSLastUpdateTime){
					String insertSql = "alter table gez_DataSetCacheManager add  DSLastUpdateTime timestamp";
					dba.executeUpdate(insertSql);
				}
			} catch (Exception e) {
			}
			
			try {
				if(!hasDSLastVisitTime){
					String insertSql = "alter table gez_DataSetCacheManager add  DSLastVisitTime timestamp";
					dba.executeUpdate(insertSql);
				}
			} catch (Exception e) {
			}
			
			try {
				if(!hasIsSystemDS){
					String insertSql = "alter table gez_DataSetCacheManager add  IsSystemDS integer";
					dba.executeUpdate(insertSql);
				}
			} catch (Exception e) {
			}
			
		} catch (Exception e) {
			// Failures before the ALTERs, such as getting the connection or metadata, are
			// rethrown.
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u6dfb\u52a0\u3001\u4fee\u6539\u3001\u5220\u9664sql\u8bed\u53e5\u9519\u8bef", e, "");
		} finally {
			if (dba != null) {
				dba.close();
			}
		}
	}
	
	/**
	 * 删除指定的缓存对象
	 * @param md5
	 * @throws GeeznException 
	 */
	public void deleteDataSetCache(String md5) throws GeeznException {
		// Removes only the manager row for the hash; the cached data in the store is not touched
		// here.
		String sql = "DELETE FROM gez_DataSetCacheManager WHERE DataSetHashCode = ?";
		List list = new ArrayList();
		list.add(md5);
		updateDB(sql,list);
	}
	
	/**
	 * 更新数据集
	 * @param dataSetCacheDefines
	 * @param context
	 * @throws GeeznException 
	 */
	public void refreshDataSetCache(List<DataSetCacheDefine> dataSetCacheDefines, Context context) throws GeeznException {
		// Each definition is refreshed through a new CacheDataSetUtils instance; the class holds
		// only a static constant, so this behaves like calling the single-definition overload on
		// this instance.
		CacheDataSetUtils cdsu = new CacheDataSetUtils();
		for (DataSetCacheDefine dataSetCacheDefine : dataSetCacheDefines) {
			cdsu.refreshDataSetCache(dataSetCacheDefine, context);
		}
	}
	
	/**
	 * 根据缓存定义刷新缓存数据集
	 * @throws GeeznException 
	 */
	public void refreshDataSetCache(DataSetCacheDefine dataSetCacheDefine, Context context) throws GeeznException {
		// A missing cacheClass prints the JSON error and keeps the H2 default.
		String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
			try {
				cacheClass = dataSetCacheDefine.getCacheDataSetDefine().getString("cacheClass");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
		DataSetConfig dataSetConfig = getDataSetConfig(dataSetCacheDefine);
		// A missing cache is created first, which also inserts its manager row. updateDataSet then
		// runs in every case, so a new cache is built and then updated once more.
		if (!hasDataSetCache(dataSetConfig, context)) {
			createDataSetCache(dataSetCacheDefine, context);
		}
		// The hash is recomputed with the same Context, so the timestamp update targets the row
		// just checked or created.
		String md5= getDataSetHashCode(dataSetConfig, context);
		Timestamp dsLastModifyTime = getTime();
		Timestamp dSLastUpdateTime = getTime();
		Timestamp dSLastVisitTime = getTime();
		// All three timestamps are taken at refresh time with the modify time first, so
		// DSLastModifyTime is no later than DSLastUpdateTime and case 1 of
		// updateDataSetCacheByStrategy does not fire again right away.
		cacheComplexDataSet.updateDataSet(dataSetConfig, context, dsLastModifyTime);
		String sql = "UPDATE gez_DataSetCacheManager SET DSLastModifyTime = ?,DSLastUpdateTime = ?,DSLastVisitTime = ? WHERE DataSetHashCode = ?";
		List list = new ArrayList();
		list.add(dsLastModifyTime);
		list.add(dSLastUpdateTime);
		list.add(dSLastVisitTime);
		list.add(md5);
		updateDB(sql,list);
	}
	
	/**
	 * 反射获取缓存数据集的缓存类对象
	 * @param cacheClass
	 * @return
	 * @throws GeeznException 
	 */
	public CacheComplexDataSet getCacheDataSetClass(String cacheClass) throws GeeznException {
		// The class must implement CacheComplexDataSet and have an accessible no-argument
		// constructor, and a new instance is made on each call. A class of the wrong type fails
		// with ClassCastException, which is not wrapped.
		CacheComplexDataSet cacheComplexDataSet = null;
		Class clazz = null;
		try {
			clazz = Class.forName(cacheClass);
			cacheComplexDataSet = (CacheComplexDataSet)clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u53cd\u5c04\u8c03\u7528\u7c7b\u6ca1\u6709\u627e\u5230", e, "");
		} catch (InstantiationException e) {
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u53cd\u5c04\u8c03\u7528\u5b9e\u4f53\u7c7b\u9519\u8bef", e, "");
		} catch (IllegalAccessException e) {
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u53cd\u5c04\u8c03\u7528\u5b9e\u4f53\u7c7b\u9519\u8bef", e, "");
		}
		return cacheComplexDataSet;
	}
	
	/**
	 * 根据查询条件获取数据集维护表的数据记录
	 * @param colName 查询条件的字段名称
	 * @param colValue 查询条件的字段名称值
	 * @return DataSetCacheInfo 返回DataSetCacheInfo对象，无记录时返回null
	 * @throws GeeznException 
	 */
	public DataSetCacheInfo getDataSetCacheInfo(String colName, String colValue) throws GeeznException {
		// colName is placed into the SQL text as a manager-table column, while colValue is bound
		// as a parameter.
		DBAccess dba = new DBAccess();
		String sql = "SELECT cm.CacheDataSetName,cm.DataSetHashCode," +
				"cm.DSLastModifyTime,cm.DSLastUpdateTime,cm.DSLastVisitTime,cm.IsSystemDS," +
				"cd.Description,cd.CacheDataSetDefine,cd.RefreshStrategy,cd.VisitStat " +
				"FROM gez_DataSetCacheManager cm,gez_DataSetCacheDefine cd " +
				"WHERE cm.CacheDataSetName=cd.CacheDataSetName AND cm." + colName + " = ?";
		List paramList = new ArrayList();
		paramList.add(colValue);
		ResultSet rs = null;
		
		try {
			try {
				// Columns are ensured before the select because it names DSLastUpdateTime,
				// DSLastVisitTime and IsSystemDS.
				createColumnsIfNOtExist();
				rs = dba.executeQuery(sql, paramList);
			} catch (Exception e) {
				throw new GeeznException( CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR,e.getLocalizedMessage(),e,"");
			}
			List md5List = new ArrayList();
			
			// Returns after the first matching row; further rows are ignored.
			while (rs.next()) {
				String cacheDataSetName= rs.getString("CacheDataSetName");/*缓存数据集名称*/
				DataSetCacheInfo dataSetCacheInfo = new DataSetCacheInfo();
				dataSetCacheInfo.setDataSetHashCode(rs.getString("DataSetHashCode"));/*数据集哈希值*/
				dataSetCacheInfo.setCacheDataSetName(cacheDataSetName);
				dataSetCacheInfo.setDSLastModifyTime(rs.getTimestamp("DSLastModifyTime"));/*数据集最后修改时间*/
				dataSetCacheInfo.setDSLastUpdateTime(rs.getTimestamp("DSLastUpdateTime"));/*数据集最后更新时间*/
				dataSetCacheInfo.setDSLastVisitTime(rs.getTimestamp("DSLastVisitTime"));/*数据集最后访问时间*/
				dataSetCacheInfo.setIsSystemDS(rs.getInt("IsSystemDS"));
				
				DataSetCacheDefine dataSetCacheDefine = new DataSetCacheDefine();
				dataSetCacheDefine.setCacheDataSetName(cacheDataSetName);
				dataSetCacheDefine.setDescription(rs.getString("Description"));/*说明*/
				try {
					dataSetCacheDefine.setCacheDataSetDefine(new JSONObject(rs.getString("CacheDataSetDefine")));/*缓存数据集定义*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61cacheDataSetDefine JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
				try {
					dataSetCacheDefine.setRefreshStrategy(new JSONObject(rs.getString("RefreshStrategy")));/*刷新策略*/
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61refreshStrategy JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	try {
            		dataSetCacheDefine.setVisitStat(new JSONObject(rs.getString("VisitStat")));/*访问统计*/
            	} catch (JSONException e) {
            		new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61visitStat JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
            	}
            	// The definition's IsSystemDS is copied from the manager column, unlike
            	// getDataSetDefine, which reads it from the JSON.
            	dataSetCacheDefine.setIsSystemDS(rs.getInt("IsSystemDS"));
				dataSetCacheInfo.setDataSetCacheDefine(dataSetCacheDefine);
				
				//更新DSLastVisitTime
				updateDataSetVisitTime(rs.getString("DataSetHashCode"), dba);
				return dataSetCacheInfo;
			}
		} catch (Exception e) {
			// Every failure is wrapped once more, including the GeeznException thrown by the inner
			// block.
			throw new GeeznException(  CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u67e5\u8be2gez_DataSetCacheManager\u8868sql\u8bed\u53e5\u9519\u8bef", e, "");
		} finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (dba != null) {
            	dba.close();
            }
        }
		// No matching row returns null.
		return null;
	}
	
	/**
	 * 更新DSLastVisitTime 指定数据集的访问时间
	 * @param dataSetHashCode
	 * @param dba
	 */
	private void updateDataSetVisitTime(String dataSetHashCode, DBAccess dba) {
		// Uses the caller's DBAccess and leaves closing it to the caller. An SQL error is printed,
		// and the read that triggered the update still succeeds.
		String sql = "UPDATE gez_DataSetCacheManager SET DSLastVisitTime = ? WHERE DataSetHashCode = ?";
		List list = new ArrayList();
        list.add(getTime());
        list.add(dataSetHashCode);
        try {
			dba.executeUpdate(sql, list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取缓存定义信息
	 * @param colName
	 * @param colValue
	 * @return
	 * @throws GeeznException 
	 */
	public DataSetCacheDefine getDataSetDefine(String colName, String colValue) throws GeeznException {
		DBAccess dba = new DBAccess();
		// colName becomes part of the SQL text. Only the first row is returned, and no match gives
		// null.
		String sql = "SELECT * FROM gez_DataSetCacheDefine WHERE " + colName + " = ?";
		List paramList = new ArrayList();
		paramList.add(colValue);
		try {
			ResultSet rs = dba.executeQuery(sql, paramList);
            while (rs.next()) {
            	DataSetCacheDefine dataSetCacheDefine = new DataSetCacheDefine();
            	dataSetCacheDefine.setCacheDataSetName(rs.getString("CacheDataSetName"));/*缓存数据集名称*/
            	dataSetCacheDefine.setDescription(rs.getString("Description"));/*说明*/
            	try {
					JSONObject cacheDataSetDefine = new JSONObject(rs.getString("CacheDataSetDefine"));/*缓存数据集定义*/
					dataSetCacheDefine.setCacheDataSetDefine(cacheDataSetDefine);
					if (cacheDataSetDefine.has("IsSystemDS")) {
						dataSetCacheDefine.setIsSystemDS(cacheDataSetDefine.getInt("IsSystemDS"));
					}
				} catch (JSONException e) {
					new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61cacheDataSetDefine JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
				}
            	try {
            		dataSetCacheDefine.setRefreshStrategy(new JSONObject(rs.getString("RefreshStrategy")));/*刷新策略*/
            	} catch (JSONException e) {
            		new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61refreshStrategy JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
            	}
            	try {
            		dataSetCacheDefine.setVisitStat(new JSONObject(rs.getString("VisitStat")));/*访问统计*/
            	} catch (JSONException e) {
            		new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "DataSetCacheInfo\u5bf9\u8c61visitStat JSON\u683c\u5f0f\u9519\u8bef\u9519\u8bef", e, "");
            	}
            	return dataSetCacheDefine;
            }
        } catch (SQLException e1) {
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u67e5\u8be2gez_DataSetCacheDefine\u8868sql\u8bed\u53e5\u9519\u8bef", e1, "");
		} finally {
            if (dba != null) {
            	dba.close();
            }
        }
		return null;
	}
	
	/**
	 * 执行指定SQL语句
	 * @param sql
	 * @throws GeeznException 
	 */
	public void updateDB(String sql) throws GeeznException {
		// Each call opens and closes its own DBAccess, so consecutive calls share no connection.
		DBAccess dba = new DBAccess();
		try {
			dba.executeUpdate(sql);
		} catch (SQLException e) {
			throw new GeeznException( CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u6dfb\u52a0\u3001\u4fee\u6539\u3001\u5220\u9664sql\u8bed\u53e5\u9519\u8bef", e, "");
		} finally {
			if (dba != null) {
				dba.close();
			}
		}
	}
	/**
	 * Parameterised form: list entries bind to the '?' placeholders in order.
	 */
	public void updateDB(String sql,List list) throws GeeznException {
		DBAccess dba = new DBAccess();
		try {
			dba.executeUpdate(sql,list);
		} catch (SQLException e) {
			throw new GeeznException( CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u6dfb\u52a0\u3001\u4fee\u6539\u3001\u5220\u9664sql\u8bed\u53e5\u9519\u8bef", e, "");
		} finally {
			if (dba != null) {
				dba.close();
			}
		}
	}

	/**
	 * 获取当前时间
	 * @return
	 */
	public static Timestamp getTime() {

		// Millisecond-precision java.sql.Timestamp; the timestamps this class writes are taken
		// from here.
		return new Timestamp(System.currentTimeMillis());

	}
	
	/**
	 * 将字符串转化为时间
	 * @param time
	 * @return
	 * @throws GeeznException 
	 */
	public Date stringToDate(String time) throws GeeznException {

		// The pattern uses 24-hour HH, and a new formatter is built on each call. Text that does
		// not parse raises GeeznException.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = df.parse(time);
			return date;
		} catch (ParseException e) {
			
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "time\u683c\u5f0f\u9519\u8bef", e, "");
		}

	}

	/**
	 * 设置数据集参数
	 * @param dataSetCacheDefine
	 * @return 
	 * @throws GeeznException 
	 */
	public DataSetConfig getDataSetConfig(DataSetCacheDefine dataSetCacheDefine) throws GeeznException {
		// All seven keys must be present, because each get throws JSONException when absent:
		// dataSourceName, datasetName, sql, cacheRowNum, fieldNum, fields and cacheType. Only the
		// data source, name and SQL are written to the config.
		DataSetConfig dataSetConfig=new SQLDataSetConfig();
		JSONObject cacheDataSetDefine = dataSetCacheDefine.getCacheDataSetDefine();//获取数据集定义
		try {
			String dataSourceName = cacheDataSetDefine.getString("dataSourceName");//获取数据集定义中的数据源名称
			String datasetName = cacheDataSetDefine.getString("datasetName");//获取数据集名称
			String sql= cacheDataSetDefine.getString("sql");//获取数据集Sql语句
			int cacheRowNum = cacheDataSetDefine.getInt("cacheRowNum");
			int fieldNum = cacheDataSetDefine.getInt("fieldNum");
			String fields = cacheDataSetDefine.getString("fields");//获取查询字段
			int cacheType = cacheDataSetDefine.getInt("cacheType");//获取查询缓存类型
			
			
			// Strips the first and last characters, expecting a bracketed list: '[a,b]' becomes
			// 'a,b' and splits into two names. A value shorter than two characters throws
			// StringIndexOutOfBoundsException, which the JSONException handler does not catch.
			fields=fields.substring(1, fields.length()-1);
			String[] field=fields.split(",");

			// The literal 'mis2datasource' is replaced by the sys_datasourceName configuration
			// property; any other name is used as given.
			if (dataSourceName.equals("mis2datasource")) {//可管理的数据集，查询指定的连接报表管理数据源就好……
				dataSourceName=ReadConfInfo.getProperty("sys_datasourceName");
			}
			
			dataSetConfig.setName(datasetName);
				dataSetConfig.setDataSourceName(dataSourceName);
				((SQLDataSetConfig)dataSetConfig).setSQL(sql);
		} catch (JSONException e) {
			throw new GeeznException( CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "cacheDataSetDefine JSON\u683c\u5f0f\u9519\u8bef", e, "");
		}
		return dataSetConfig;
	}

	/**
	 * 传入构建缓存表的json串创建缓存表
	 * {"tableName":"table1" , "colsName":"name,sex,age" , "colsType":"varchar(10),int,varchar(10)"}
	 * 其中表示缓存表字段名的数量和表示缓存表字段类型的数量应相等
	 * @param jsonObject
	 * @throws GeeznException 
	 */
	public void createCacheByJson(JSONObject jsonObject) throws GeeznException{
		// Always uses the H2 cache class, whatever the JSON holds.
		CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass("com.ixrotor.cache.h2.H2CacheDataSetClass");
		H2Utils h2=new H2Utils();
		Connection conn=null;
		try {
			conn=h2.getConnection();
			// Auto-commit is off, so the work done here is committed by the single commit at the
			// end.
			conn.setAutoCommit(false);
			String tableName = jsonObject.getString("tableName");
			String colsName = jsonObject.getString("colsName");
			String colsType = jsonObject.getString("colsType");
			String selectSQL = "SELECT * FROM "+tableName;
			// The key is the MD5 of 'SELECT * FROM ' plus the requested table name, so a later
			// call with the same name finds and deletes the earlier cache.
			String md5Code = MD5Utils.md5(selectSQL);
			// Creates the index table on first use; MD5 is its primary key, so each key can have
			// only one row.
			if (!h2.hasTableName("H2DATASETCACHEMANAGER",conn)) {
				String createTableSql="CREATE TABLE H2DATASETCACHEMANAGER (MD5 varchar(255) Primary Key,TABLENAME VARCHAR(255),DSLASTMODIFYTIME DATE,DATASETNAME VARCHAR(255))";
				h2.updateSQL(createTableSql,conn);
			}
			// Any existing entry for this key is removed through the cache class before the new
			// table is made.
			if (h2.getH2DataSetName(md5Code,conn)!=null&&!"".equals(h2.getH2DataSetName(md5Code,conn))&&!"null".equals(h2.getH2DataSetName(md5Code,conn))) {
				cacheComplexDataSet.deleteDataSet(md5Code);
			}
			//当表名被占用时，自动修改表名
			tableName = h2.changeTableName(tableName,conn);
		String[] colname = colsName.split(",");
		String[] coltype = colsType.split(",");
		String sonsql = "(";
		// Columns and types are paired by index: colsName 'name,sex' with colsType
		// 'varchar(10),int' gives '( name varchar(10), sex int)'. More names than types throws
		// ArrayIndexOutOfBoundsException, while extra types are ignored.
		for (int i = 0; i < colname.length; i++) {
			sonsql += " "+colname[i]+" "+coltype[i]+",";
		}
		sonsql = sonsql.substring(0, sonsql.length()-1);
		sonsql += ")";
		String sql = "CREATE TABLE "+tableName+" "+sonsql;
		h2.updateSQL(sql,conn);
		// The index row is written only if the table now exists, with DATASETNAME set to 'json'.
		if (h2.hasTableName(tableName,conn)) {
			
			String insertManageSql = "INSERT INTO H2DATASETCACHEMANAGER (MD5,TABLENAME,DSLASTMODIFYTIME,DATASETNAME) VALUES (?,?,?,?)";
			List paramList = new ArrayList();
			paramList.add(md5Code);
			paramList.add(tableName);
			paramList.add(getTime());
			paramList.add("json");
			h2.updateSql(insertManageSql, paramList,conn);
		}
		// Only JSON and SQL errors are wrapped; a GeeznException from the helpers propagates. The
		// connection is closed in finally either way.
		conn.commit();
	} catch (JSONException e) {
		throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u65b9\u6cd5createNewCacheByJson JSON\u683c\u5f0f\u9519\u8bef", e, "");
	} catch (SQLException e) {
		throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u6570\u636e\u5e93\u64cd\u4f5c\u51fa\u9519", e, "");
	}finally{
		h2.close(conn);
	}
	}
	/**
	 * 根据json串中的数据集定义创建缓存数据集
	 * @param jsonObject
	 * <pre>{"dataSourceName":"...", "datasetName":"...", "cacheClass":"com.ixrotor.cache.h2.H2CacheDataSetClass", "sql":"...", "cacheRowNum":0, "fieldNum":0, "fields":"[...]"}</pre>
	 * @param context
	 * @throws GeeznException
	 */
	public void createCacheByJson(JSONObject jsonObject, Context context) throws GeeznException{
		// Every key shown in the example is required, because each getString or getInt throws when
		// the key is absent.
		try {
			String dataSourceName = jsonObject.getString("dataSourceName");
			String datasetName = jsonObject.getString("datasetName");
			String cacheClass =jsonObject.getString("cacheClass");
			String sql = jsonObject.getString("sql");
			
			int cacheRowNum = jsonObject.getInt("cacheRowNum");
			int fieldNum = jsonObject.getInt("fieldNum");
			String fields = jsonObject.getString("fields");//获取查询字段
			
			// Same bracket stripping as getDataSetConfig. Unlike that method, the names are set as
			// column titles and the data source name is used without substitution.
			fields=fields.substring(1, fields.length()-1);
			String[] field=fields.split(",");
			
			DataSetConfig dataSetConfig = new SQLDataSetConfig();
			dataSetConfig.setName(datasetName);
			dataSetConfig.setDataSourceName(dataSourceName);
			dataSetConfig.setColTitles(field);
			((SQLDataSetConfig)dataSetConfig).setSQL(sql);
			

			// The hash covers the SQL and any parameters only, so column titles do not affect the
			// key.
			String md5 = getDataSetHashCode(dataSetConfig, context);
			if ( hasDataSetCache(dataSetConfig, context)) {
				deleteDataSetCache(md5);
			}
			
			Timestamp dsLastModifyTime = getTime();
			CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
			cacheComplexDataSet.cacheDataSet(dataSetConfig, context, dsLastModifyTime);
			
			// IsSystemDS is fixed to 0, so entries made here take part in the strategy refresh.
			// The three timestamps come from fresh getTime calls, not the one passed to
			// cacheDataSet.
			this.insertDataSetCacheManager(md5, datasetName, 0, getTime(), getTime(), getTime());
			
		} catch (JSONException e) {
			throw new GeeznException(CACHE_DATA_SET_LOG_NAME, GEZLoggerManager.LOGLEVEL_ERROR, "\u65b9\u6cd5createNewCacheByJson JSON\u683c\u5f0f\u9519\u8bef", e, "");
		}
	}

	/**
	 * 重新配置数据集
	 * @param context
	 * @throws GeeznException 
	 */
	public void refreshDataSetConfig(Context context) throws GeeznException {
		
		// getDataSetCacheInfos also stamps DSLastVisitTime on every joined row before the refresh
		// starts.
		List<DataSetCacheInfo> list = getDataSetCacheInfos();
		Timestamp dsLastModifyTime = getTime();
		Timestamp dSLastUpdateTime = getTime();
		Timestamp dSLastVisitTime = getTime();

		// Indexes 0 to 2 hold the shared timestamps for the three SET placeholders; hashes follow
		// for the WHERE clause.
		List md5List = new ArrayList();
		md5List.add(dsLastModifyTime);
		md5List.add(dSLastUpdateTime);
		md5List.add(dSLastVisitTime);
		
		String sonSql = " WHERE ";
		
		for (DataSetCacheInfo dataSetCacheInfo : list) {
			String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
			DataSetCacheDefine dataSetCacheDefine = dataSetCacheInfo.getDataSetCacheDefine();
			try {
				cacheClass = dataSetCacheDefine.getCacheDataSetDefine().getString("cacheClass");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
			// Each cached data set is updated in turn with the same modify time. A GeeznException
			// from one stops the loop and skips the timestamp update for all.
			cacheComplexDataSet.updateDataSet(getDataSetConfig(dataSetCacheDefine), context, dsLastModifyTime);
			
			md5List.add(dataSetCacheInfo.getDataSetHashCode());
			sonSql += " DataSetHashCode = ? OR";
		}
		//没有缓存数据集时不更新
		if (md5List.size() > 3) {
			sonSql = sonSql.substring(0, sonSql.length()-2);
			
			//更新DSLastModifyTime，DSLastUpdateTime，DSLastVisitTime
			String updateTimeSql = "UPDATE gez_DataSetCacheManager SET DSLastModifyTime = ?,DSLastUpdateTime = ?,DSLastVisitTime = ?";
			updateTimeSql += sonSql;
			updateDB(updateTimeSql,md5List);
		}
		
	}
	
	/**
	 * 根据数据集名称刷新缓存
	 * @param dataSetName
	 * @param context
	 * @throws GeeznException 
	 */
	public void refreshDataSetCache(String dataSetName,Context context) throws GeeznException {
		// An unknown name makes getDataSetDefine return null, and the next dereference then throws
		// NullPointerException.
		DataSetCacheDefine dataSetCacheDefine= getDataSetDefine("CacheDataSetName", dataSetName);
		String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
		try {
			cacheClass = dataSetCacheDefine.getCacheDataSetDefine().getString("cacheClass");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);	
		
		DataSetConfig dataSetConfig = this.getDataSetConfig(dataSetCacheDefine);
		// The existence check uses the caller's Context, while createDataSetCache here builds with
		// an empty Context.
		if (!this.hasDataSetCache(dataSetConfig, context)) {
			this.createDataSetCache(dataSetCacheDefine);
		}
		String md5= getDataSetHashCode(dataSetConfig, context);
		Timestamp dsLastModifyTime = getTime();
		Timestamp dSLastUpdateTime = getTime();
		Timestamp dSLastVisitTime = getTime();
		cacheComplexDataSet.updateDataSet(dataSetConfig, context, dsLastModifyTime);
		String sql = "UPDATE gez_DataSetCacheManager SET DSLastModifyTime = ?,DSLastUpdateTime = ?,DSLastVisitTime = ? WHERE DataSetHashCode = ?";
		List paramList = new ArrayList();
		paramList.add(dsLastModifyTime);
		paramList.add(dSLastUpdateTime);
		paramList.add(dSLastVisitTime);
		paramList.add(md5);
		updateDB(sql,paramList);
	}

	
	/**
	 * 根据hashcode更新对应的配置
	 * @param md5
	 * @param context
	 * @throws GeeznException 
	 */
	public void refreshDataSetConfig(String md5,Context context) throws GeeznException {
		// Looking up the info also updates its DSLastVisitTime; a hash with no manager row returns
		// null, which throws NullPointerException at getDataSetCacheDefine.
		DataSetCacheInfo dataSetCacheInfo = this.getDataSetCacheInfo("DataSetHashCode", md5);							
		Timestamp dsLastModifyTime = getTime();
		Timestamp dSLastUpdateTime = getTime();
		Timestamp dSLastVisitTime = getTime();			
		String sql1 = "UPDATE gez_DataSetCacheManager SET DSLastModifyTime = ?,DSLastUpdateTime = ?,DSLastVisitTime = ? WHERE DataSetHashCode = ?";
		String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
		DataSetCacheDefine dataSetCacheDefine = dataSetCacheInfo.getDataSetCacheDefine();
		try {
			cacheClass = dataSetCacheDefine.getCacheDataSetDefine().getString("cacheClass");
		} catch (JSONException e) {
			e.printStackTrace(); 
		}
		CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
		// The store is updated before the manager timestamps, so an exception here leaves the
		// timestamps unchanged.
		cacheComplexDataSet.updateDataSet(this.getDataSetConfig(dataSetCacheDefine), context, dsLastModifyTime);
		List paramList = new ArrayList();
		paramList.add(dsLastModifyTime);
		paramList.add(dSLastUpdateTime);
		paramList.add(dSLastVisitTime);
		paramList.add(md5);
		updateDB(sql1,paramList);		
	}
	/*==================缓存数据集管理部分接口======================*/
	/**
	 * 更新缓存数据集
	 * @param list 每个Map包含DataSetHashCode及要修改的字段
	 * @throws GeeznException 
	 */
	public void updateDataSetManagerConfig(List<Map> list) throws GeeznException {

		// Each map is one manager row keyed by DataSetHashCode, and every other entry becomes a
		// SET column. Example: {DataSetHashCode=h, IsSystemDS=1} gives 'UPDATE
		// gez_DataSetCacheManager set IsSystemDS = ? WHERE DataSetHashCode = ?' with params [1,
		// h].
		for (int i = 0; i < list.size(); i++) {
			//  设置一个缓存对象的查询哈希
			Map<String, String> map = (Map<String, String>) list.get(i);
			String dataSetHashCode = map.get("DataSetHashCode").toString();
			//  设置修改缓存管理表数据sql
			String sql1="UPDATE gez_DataSetCacheManager set ";
			String sql2=" WHERE ";
			String whereValue = null;
			//  声明更新缓存管理表的设置参数
			List list1 = new ArrayList();
			// Values are appended in the map's iteration order, the same order used to write the
			// column names, so placeholders and values stay aligned. The key value is appended
			// last for the WHERE.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if("DataSetHashCode".equals(entry.getKey().toString())){
					sql2+=entry.getKey().toString()+" = ?";
					whereValue = entry.getValue().toString();
				}else{
					sql1+=entry.getKey().toString()+" = ?,";
					list1.add(entry.getValue());
				}
			}
			list1.add(whereValue);
			// Drops the comma after the last SET column.
			sql1=sql1.substring(0, sql1.length()-1);
			String sql = sql1 + sql2;
			updateDB(sql,list1);

			//更新缓存数据集的缓存
			DataSetCacheInfo dataSetCacheInfo = getDataSetCacheInfo("DataSetHashCode", dataSetHashCode);
			DataSetCacheDefine dataSetCacheDefine = dataSetCacheInfo.getDataSetCacheDefine();
			DataSetConfig dataSetConfig = getDataSetConfig(dataSetCacheDefine);
			String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
			try {
				cacheClass = dataSetCacheDefine.getCacheDataSetDefine().getString("cacheClass");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
			cacheComplexDataSet.cacheDataSet(dataSetConfig, new Context(), dataSetCacheInfo.getDSLastModifyTime());
		}
	}

	/**
	 * 配置数据集定义参数
	 * @param list
	 * @throws GeeznException
	 */
	public void updateDataSetDefineConfig(List<Map> list) throws GeeznException {
		// Same scheme as updateDataSetManagerConfig, but keyed by CacheDataSetName on the
		// definition table.
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = (Map<String, String>)list.get(i);
			String dataSetName = map.get("CacheDataSetName").toString();
			String sql1="UPDATE gez_DataSetCacheDefine set ";
			String sql2=" WHERE ";
			String whereValue = null;
			List list1 = new ArrayList();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if("CacheDataSetName".equals(entry.getKey().toString())){
					sql2+=entry.getKey().toString()+" = ?";
					whereValue = entry.getValue().toString();
				}else{
					sql1+=entry.getKey().toString()+" = ?,";
					list1.add(entry.getValue());
				}
			}
			list1.add(whereValue);
			sql1=sql1.substring(0, sql1.length()-1);
			String sql = sql1 + sql2;
			updateDB(sql,list1);
			
			DataSetCacheDefine dataSetCacheDefine= getDataSetDefine("CacheDataSetName", dataSetName);
			// After the definition changes, the cache is rebuilt through createDataSetCache, which
			// replaces the manager row for the resulting hash.
			createDataSetCache(dataSetCacheDefine);
		}
	}

	
	/**
	 * 根据SQL和DataSetName更新数据
	 * @param sql
	 * @param dsNames
	 * @throws GeeznException 
	 */
	public void updataData(String sql, String[] dsNames,Context context) throws GeeznException {
		// Always uses the H2 cache class.
		String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
		CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
		cacheComplexDataSet.updateData(sql, dsNames,context);
		
		List dsNameList = new ArrayList();
		dsNameList.add(getTime());
		dsNameList.add(getTime());
		dsNameList.add(getTime());
		
		String sonSql = " WHERE ";
		// One OR clause per name: dsNames [a, b] gives ' WHERE  CacheDataSetName = ? OR
		// CacheDataSetName = ? ' with params [t1, t2, t3, a, b]. The three leading timestamps feed
		// the SET placeholders.
		for (int i = 0; i < dsNames.length; i++) {
			dsNameList.add(dsNames[i]);
			sonSql+=" CacheDataSetName = ? OR";
		}
		sonSql = sonSql.substring(0, sonSql.length()-2);
		//更新DSLastModifyTime，DSLastUpdateTime，DSLastVisitTime
		String updateTimeSql = "UPDATE gez_DataSetCacheManager SET DSLastModifyTime = ?,DSLastUpdateTime = ?,DSLastVisitTime = ? ";
		updateTimeSql += sonSql;
		updateDB(updateTimeSql,dsNameList);
	}
	
	/*
	 *SQL添加 修改 删除 。。。等非查询的语句执行
	 */
	public void updataDataSQL(String sql,String[] dsArray) throws GeeznException{
		String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
		CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
		// 单条SQL语句执行
		cacheComplexDataSet.updateDataSQL(sql);
		
		// 更新缓存管理表信息
		List dsNameList = new ArrayList();
		dsNameList.add(getTime());
		dsNameList.add(getTime());
		dsNameList.add(getTime());
		
		String sonSql = " WHERE ";
		// 指定的缓存数据集，未指定时更新全部
		if (dsArray!=null) {
			for (int i = 0; i < dsArray.length; i++) {
				dsNameList.add(dsArray[i]);
				sonSql+=" CacheDataSetName = ? OR";
			}
			sonSql = sonSql.substring(0, sonSql.length()-2);
		}else {
			sonSql+="1=1";
		}
		String updateTimeSql = "UPDATE gez_DataSetCacheManager SET DSLastModifyTime = ?,DSLastUpdateTime = ?,DSLastVisitTime = ? ";
		updateTimeSql += sonSql;
		updateDB(updateTimeSql,dsNameList);
		
	}
	/*
	 * 执行SQL，并更新所有缓存数据集的时间
	 */
	public void updataDataSQL(String sql) throws GeeznException{
		// Passing null updates the timestamps on all manager rows.
		this.updataDataSQL(sql, null);
	}
	/*
	 * 执行带参数的SQL
	 */
	public void updataDataSQLList(String sql,List param) throws GeeznException {
		this.updataDataSQLList(sql, null, param);
	}
	/*
	 * 执行带参数的SQL
	 */
	public void updataDataSQLList(String sql,String[] dsArray,List param) throws GeeznException{
		
		String cacheClass = "com.ixrotor.cache.h2.H2CacheDataSetClass";
		CacheComplexDataSet cacheComplexDataSet = getCacheDataSetClass(cacheClass);
		// 单条SQL语句执行
		
		cacheComplexDataSet.updateDataSQLList(sql, param);
		// 更新缓存管理表信息
		List dsNameList = new ArrayList();
		dsNameList.add(getTime());
		dsNameList.add(getTime());
		dsNameList.add(getTime());
		
		String sonSql = " WHERE ";
		// 指定的缓存数据集，未指定时更新全部
		if (dsArray!=null) {
			for (int i = 0; i < dsArray.length; i++) {
				dsNameList.add(dsArray[i]);
				sonSql+=" CacheDataSetName = ? OR";
			}
			sonSql = sonSql.substring(0, sonSql.length()-2);
		}else {
			sonSql+="1=1";
		}
		String updateTimeSql = "UPDATE gez_DataSetCacheManager SET DSLastModifyTime = ?,DSLastUpdateTime = ?,DSLastVisitTime = ? ";
		updateTimeSql += sonSql;
		updateDB(updateTimeSql,dsNameList);
	}
	/**
	 * Prints the current timestamp from getTime.
	 */
	public static void main(String[] args) {
		System.out.println(getTime());
		
	}

	/**
	 * Returns true when a definition row exists for the name; an SQL error is printed and reported
	 * as false.
	 */
	public boolean canUseDataSetCache(String dataSetName) {
		DBAccess dba = new DBAccess();
		String sql = "SELECT 1 FROM gez_DataSetCacheDefine WHERE CacheDataSetName= ?";
		List paramList=new ArrayList();
		paramList.add(dataSetName);
		try {
			ResultSet rs = dba.executeQuery(sql,paramList);
			if(rs.next()){
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
		return false;
	}
	
	/**
	 * 检测更新数据集缓存
	 * @param dataSetCacheInfo
	 * @throws GeeznException
	 */
	public void updateDataSetCacheByStrategy(DataSetCacheInfo dataSetCacheInfo) throws GeeznException{
		// Only non-system data sets (IsSystemDS 0) are checked. A cache is refreshed when
		// DSLastModifyTime is later than DSLastUpdateTime, or else when the time since the last
		// update exceeds refreshTime in milliseconds.
		DataSetCacheDefine dataSetCacheDefine = dataSetCacheInfo.getDataSetCacheDefine();
		JSONObject refreshStrategy = dataSetCacheDefine.getRefreshStrategy();//刷新策略
		Timestamp dsLastVisitTime = dataSetCacheInfo.getDSLastVisitTime();//数据集最后访问时间
		Timestamp dSLastUpdateTime = dataSetCacheInfo.getDSLastUpdateTime();//更新时间
		Timestamp dSLastModifyTime = dataSetCacheInfo.getDSLastModifyTime();//数据集最后修改时间
		int isSystemDS = dataSetCacheInfo.getIsSystemDS();//是否为系统数据集   0否  1是
		Timestamp nowTime = getTime();
		
		if(isSystemDS==0){			//仅非系统数据集检查刷新
			//操作时间与刷新时间比较，并更新数据集。
			//情况1 判断修改数据时间大于缓存更新时间
			if(dSLastModifyTime.getTime()>dSLastUpdateTime.getTime()){
				// Rebuilds with an empty Context.
				refreshDataSetCache(dataSetCacheDefine, new Context());
			}else{
				//情况2 比较当前时间和缓存更新时间，判断是否超过刷新时间，默认十分钟
				try {
					// A refreshTime of 0 means ten minutes, 600000 ms. Example: a last update 11
					// minutes ago gives 660000 > 600000, so the cache is refreshed. A missing
					// refreshTime key prints the JSON error and skips the refresh.
					long refreshTime = refreshStrategy.getLong("refreshTime");
					if (refreshTime==0) {
						refreshTime=1000*60*10;
					}
					if (nowTime.getTime()-dSLastUpdateTime.getTime()>refreshTime) {
						refreshDataSetCache(dataSetCacheDefine, new Context());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 检测更新数据集缓存
	 * @param dataSetCacheInfo
	 * @param context
	 * @throws GeeznException
	 */
	public void updateDataSetCacheByStrategy(DataSetCacheInfo dataSetCacheInfo,Context context) throws GeeznException{
		// Same rules, with the caller's Context passed to the refresh.
		DataSetCacheDefine dataSetCacheDefine = dataSetCacheInfo.getDataSetCacheDefine();
		JSONObject refreshStrategy = dataSetCacheDefine.getRefreshStrategy();//刷新策略
		Timestamp dsLastVisitTime = dataSetCacheInfo.getDSLastVisitTime();//数据集最后访问时间
		Timestamp dSLastUpdateTime = dataSetCacheInfo.getDSLastUpdateTime();//更新时间
		Timestamp dSLastModifyTime = dataSetCacheInfo.getDSLastModifyTime();//数据集最后修改时间
		
		int isSystemDS = dataSetCacheInfo.getIsSystemDS();//是否为系统数据集   0否  1是
		Timestamp nowTime = getTime();
		
		if(isSystemDS==0){			//仅非系统数据集检查刷新
			//操作时间与刷新时间比较，并更新数据集。
			//情况1 判断修改数据时间大于缓存更新时间
			if(dSLastModifyTime.getTime()>dSLastUpdateTime.getTime()){
				refreshDataSetCache(dataSetCacheDefine, context);
			}else{
				//情况2 比较当前时间和缓存更新时间，判断是否超过刷新时间
				try {
					// refreshTime is used as given, so 0 triggers a refresh whenever any
					// millisecond has passed since the last update.
					if (nowTime.getTime()-dSLastUpdateTime.getTime()>refreshStrategy.getLong("refreshTime")) {
						refreshDataSetCache(dataSetCacheDefine, context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		
	}
	
	
}

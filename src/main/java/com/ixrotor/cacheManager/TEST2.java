/*
 * Starts the H2 server, caches every stored definition one at a time, and prints one line per
 * cache with its name, hash and row count. The finally block stops the server even when caching or
 * listing throws.
 */
package com.ixrotor.cacheManager;

import com.geezn.exception.GeeznException;
import com.ixrotor.cache.h2.H2Utils;
import com.ixrotor.cacheManager.domain.DataSetCacheDefine;
import com.ixrotor.cacheManager.domain.DataSetCacheInfo;
import com.ixrotor.cacheManager.utils.CacheDataSetUtils;
import com.ixrotor.common.log.GEZLoggerManager;
import com.runqian.report4.dataset.DataSet;

import java.util.Collections;

/**
 * 缓存管理工具，由Main通过外部jar包加载：启动h2（配置了端口时），缓存全部定义并打印每个缓存。
 */
public class TEST2 {

	public TEST2() {
	}

	public static void main(String[] args) throws GeeznException {
		H2Utils h2 = new H2Utils();
		h2.startServer();
		try {
			CacheDataSetUtils cdsu = new CacheDataSetUtils();
			for (DataSetCacheDefine define : cdsu.getDataSetCacheDefines()) {
				// 每个定义单独缓存，一个定义出错不影响其他定义
				try {
					// A one-element list keeps a failing definition from stopping the loop over
					// the rest.
					cdsu.initDataSetCaches(Collections.singletonList(define));
				} catch (Exception e) {
					// The exception is built and never thrown, because building it is what writes
					// the log entry.
					new GeeznException("CacheDataSet", GEZLoggerManager.LOGLEVEL_ERROR,
							"缓存定义" + define.getCacheDataSetName() + "未能缓存", e, "");
				}
			}
			for (DataSetCacheInfo info : cdsu.getDataSetCacheInfos()) {
				// A null data set prints rows=0.
				DataSet dataSet = cdsu.getDataSetCache(info, info.getDataSetHashCode());
				System.out.println(info.getCacheDataSetName() + " " + info.getDataSetHashCode() + " rows="
						+ (dataSet == null ? 0 : dataSet.getRowCount()));
			}
		} finally {
			h2.stopServer();
		}
	}
}

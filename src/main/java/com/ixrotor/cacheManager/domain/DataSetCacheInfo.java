/*
 * Records the state of one cached data set: a hash code of its configuration, its name, the times
 * it was last modified, updated and visited, the system-set flag, and its full
 * `DataSetCacheDefine`. The name and flag here are stored apart from the same fields in the linked
 * definition, and nothing in this class keeps the two in step.
 */
package com.ixrotor.cacheManager.domain;

import java.sql.Timestamp;

public class DataSetCacheInfo {
    // 缓存集配置的hashcode
    private String dataSetHashCode;
    // 缓存集名
    private String cacheDataSetName;
    // 缓存集的最后修改时间
    private Timestamp dSLastModifyTime;
    // 缓存集最后更新时间
    private Timestamp dSLastUpdateTime;
    // 缓存集最后访问时间
    private Timestamp dSLastVisitTime;
    // 是否是集系统自动维护缓存集,这种缓存集不能基于自己再开启缓存
    private int isSystemDS;
    // 缓存集定义
    private DataSetCacheDefine dataSetCacheDefine;

    public String getDataSetHashCode() {
        return dataSetHashCode;
    }

    /**
     * The hash code is kept as a string, not an int.
     */
    public void setDataSetHashCode(String dataSetHashCode) {
        this.dataSetHashCode = dataSetHashCode;
    }

    public String getCacheDataSetName() {
        return cacheDataSetName;
    }

    public void setCacheDataSetName(String cacheDataSetName) {
        this.cacheDataSetName = cacheDataSetName;
    }

    public Timestamp getDSLastModifyTime() {
        return dSLastModifyTime;
    }

    /**
     * The `Timestamp` is stored by reference, so later changes to that object by the caller show
     * through the getter.
     */
    public void setDSLastModifyTime(Timestamp dSLastModifyTime) {
        this.dSLastModifyTime = dSLastModifyTime;
    }

    public DataSetCacheDefine getDataSetCacheDefine() {
        return dataSetCacheDefine;
    }

    /**
     * The definition may be null; no setter here fills it in automatically.
     */
    public void setDataSetCacheDefine(DataSetCacheDefine dataSetCacheDefine) {
        this.dataSetCacheDefine = dataSetCacheDefine;
    }

    public Timestamp getDSLastUpdateTime() {
        return dSLastUpdateTime;
    }

    public void setDSLastUpdateTime(Timestamp dSLastUpdateTime) {
        this.dSLastUpdateTime = dSLastUpdateTime;
    }

    public Timestamp getDSLastVisitTime() {
        return dSLastVisitTime;
    }

    public void setDSLastVisitTime(Timestamp dSLastVisitTime) {
        this.dSLastVisitTime = dSLastVisitTime;
    }

    /**
     * Defaults to 0 as an int field, matching the ordinary-set default in `DataSetCacheDefine`.
     */
    public int getIsSystemDS() {
        return isSystemDS;
    }

    public void setIsSystemDS(int isSystemDS) {
        this.isSystemDS = isSystemDS;
    }
}

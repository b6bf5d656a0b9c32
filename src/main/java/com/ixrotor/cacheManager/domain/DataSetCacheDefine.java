/*
 * Plain holder for the definition of one cached data set. It stores the set's name and
 * description, its definition, refresh strategy and visit statistics as JSON objects, and a flag
 * for system-maintained sets. It contains no logic beyond reading and writing these fields.
 */
package com.ixrotor.cacheManager.domain;

import org.json.JSONObject;

public class DataSetCacheDefine {
    // 缓存集名
    private String cacheDataSetName;
    // 描述
    private String description;
    // 缓存集定义内容
    private JSONObject cacheDataSetDefine;
    // 集刷新策略
    private JSONObject refreshStrategy;
    // 集访问统计结果
    private JSONObject visitStat;
    // 是否是集系统自动维护的虚拟缓存集,这种缓存集不能基于自己再开启缓存.默认普通缓存集
    private int isSystemDS = 0;

    public String getCacheDataSetName() {
        return cacheDataSetName;
    }

    public void setCacheDataSetName(String cacheDataSetName) {
        this.cacheDataSetName = cacheDataSetName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The stored JSON object is returned itself, so a caller that edits it changes this definition
     * too.
     */
    public JSONObject getCacheDataSetDefine() {
        return cacheDataSetDefine;
    }

    public void setCacheDataSetDefine(JSONObject cacheDataSetDefine) {
        this.cacheDataSetDefine = cacheDataSetDefine;
    }

    public JSONObject getRefreshStrategy() {
        return refreshStrategy;
    }

    public void setRefreshStrategy(JSONObject refreshStrategy) {
        this.refreshStrategy = refreshStrategy;
    }

    public JSONObject getVisitStat() {
        return visitStat;
    }

    public void setVisitStat(JSONObject visitStat) {
        this.visitStat = visitStat;
    }

    /**
     * Returns 0 unless set otherwise, which marks an ordinary cache set.
     */
    public int getIsSystemDS() {
        return isSystemDS;
    }

    /**
     * Any int is accepted; nothing here limits the value to 0 or 1.
     */
    public void setIsSystemDS(int isSystemDS) {
        this.isSystemDS = isSystemDS;
    }
}

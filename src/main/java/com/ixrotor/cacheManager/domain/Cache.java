/*
 * Holds one cached report data set under a string key, with its timeout stored as text.
 */
package com.ixrotor.cacheManager.domain;

import com.runqian.report4.dataset.DataSet;

public class Cache {
    private String key;
    private DataSet dataSet;
    private String timeOut;
    public Cache(){

    }
    /**
     * The `expired` argument is accepted but not stored; `key`, `dataSet` and `timeOut` are the
     * only state.
     */
    public Cache(String key, DataSet dataSet, String timeOut, boolean expired) {
        this.key = key;
        this.dataSet = dataSet;
        this.timeOut = timeOut;
    }
    public String getKey() {
        return key;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }


    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }
}

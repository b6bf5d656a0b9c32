/*
 * Stand-in for the report engine's dataset factory interface (not served by any registry).
 */
package com.runqian.report4.dataset;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;

public interface IDataSetFactory {
	DataSet createDataSet(Context context, DataSetConfig dataSetConfig, boolean retrieve);
}

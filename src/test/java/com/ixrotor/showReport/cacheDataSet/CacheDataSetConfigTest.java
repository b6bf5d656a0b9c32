/*
 * Checks that a CacheDataSetConfig keeps a snapshot of the SQL config taken at construction, holds
 * the live config and context by identity, and lets its cache flag be switched off.
 */
package com.ixrotor.showReport.cacheDataSet;

import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.SQLDataSetConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class CacheDataSetConfigTest {

	@Test
	public void keepsADeepCloneThatLaterChangesToTheConfigDoNotReach() {
		SQLDataSetConfig dsc = new SQLDataSetConfig();
		dsc.setName("items");
		dsc.setSQL("SELECT 1");
		Context ctx = new Context();
		CacheDataSetConfig config = new CacheDataSetConfig(ctx, dsc);
		// These changes must not reach the clone, so the clone is taken at construction.
		dsc.setName("changed");
		dsc.setSQL("SELECT 2");
		SQLDataSetConfig clone = (SQLDataSetConfig) config.getDscClone();
		assertEquals("items", clone.getName());
		assertEquals("SELECT 1", clone.getSQL());
		assertSame(dsc, config.getDsc());
		assertSame(ctx, config.getCtx());
		config.setUseDataSetCache(false);
		assertFalse(config.isUseDataSetCache());
	}
}

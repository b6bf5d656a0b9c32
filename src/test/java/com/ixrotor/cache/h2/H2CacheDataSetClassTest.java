/*
 * Tests the H2 cache class against databases that the shared setup resets before each test. The
 * tests cover loading from the system source and from another source, dropping a registration
 * whose table has gone, SQL with #name# placeholders over cached tables, and direct SQL on the
 * cache together with the cache times it stamps.
 */
package com.ixrotor.cache.h2;

import com.ixrotor.CacheTestSupport;
import com.ixrotor.cacheManager.domain.DataSetCacheInfo;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;

import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class H2CacheDataSetClassTest extends CacheTestSupport {
	/**
	 * Calls the cache class directly, alongside the cdsu utility inherited from the support class.
	 */
	private final H2CacheDataSetClass h2Cache = new H2CacheDataSetClass();

	@Test
	public void theSystemSourceLoadsWithItsIdIndexTimestampsAndEmptyValuesAsNull() throws Exception {
		cache("items");
		// The system source is expected to get an index on ITEM_ID, while the prods load expects
		// none, so this checks a difference between the two load paths.
		assertEquals(1, count("cache", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES"
				+ " WHERE TABLE_NAME = 'ITEMS' AND COLUMN_NAME = 'ITEM_ID'"));
		assertEquals(Timestamp.valueOf("2026-01-02 03:04:05"), query("cache", "SELECT created FROM items WHERE item_id = 1"));
		// '' and 'null' are stored as null on this path
		assertEquals(2, count("cache", "SELECT COUNT(*) FROM items WHERE name IS NULL"));
	}

	@Test
	public void otherSourcesLoadThroughTheDataSetFactory() throws Exception {
		cache("prods");
		// The prod rows hold quantities 5 and 7, so the sum is 12.
		assertEquals(12, count("cache", "SELECT SUM(qty) FROM prods"));
		assertEquals(0, count("cache", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_NAME = 'PRODS'"));
	}

	@Test
	public void aKeyWhoseTableIsGoneLosesItsManagerRow() throws Exception {
		DataSetCacheInfo info = cache("items");
		execute("cache", "DROP TABLE items");
		// A key whose table was dropped yields null, and the next assertion expects its manager
		// row in the system database to be removed as well.
		assertNull(h2Cache.queryDataSet(info.getDataSetHashCode()));
		assertNull(cdsu.getDataSetCacheInfo("CacheDataSetName", "items"));
	}

	@Test
	public void sqlOverCachedDataSetsReplacesEachPlaceholderByItsTable() throws Exception {
		cache("items");
		cache("prods");
		String[] names = {"items", "prods"};
		// Each #name# becomes that cache's table: items has 3 rows and prods has 2, so 3 * 10 + 2
		// = 32, which keeps the two counts apart.
		DataSet counts = h2Cache.getDataBySQL("SELECT (SELECT COUNT(*) FROM #items#) * 10 + (SELECT COUNT(*) FROM #prods#)",
				names, new Context());
		assertEquals(32L, ((Number) counts.getRowData(1)[0]).longValue());
		// The list fills the ? parameter, and only p2 has quantity 7.
		DataSet one = h2Cache.getDataBySQLList("SELECT code FROM #prods# WHERE qty = ?", Arrays.asList(7), names, new Context());
		assertEquals("p2", one.getRowData(1)[0]);

		h2Cache.updateData("DELETE FROM #items# WHERE item_id = 1", new String[] {"items"}, new Context());
		h2Cache.updateDataList("DELETE FROM #prods# WHERE code = ?", Arrays.asList("p1"), new String[] {"prods"}, new Context());
		// One row is deleted from each table, which leaves 3 - 1 = 2 items and 2 - 1 = 1 prods.
		assertEquals(2, count("cache", "SELECT COUNT(*) FROM items"));
		assertEquals(1, count("cache", "SELECT COUNT(*) FROM prods"));
	}

	@Test
	public void updataDataChangesTheNamedCachesAndOnlyTheirTimes() throws Exception {
		cache("items");
		cache("prods");
		// All times are aged first, so touched can tell which cache the update stamped.
		ageAllCaches();
		cdsu.updataData("DELETE FROM #items# WHERE item_id = 1", new String[] {"items"}, new Context());
		assertEquals(2, count("cache", "SELECT COUNT(*) FROM items"));
		assertTrue(touched("items", "DSLastModifyTime"));
		// prods was not named, so its modify time stays aged.
		assertFalse(touched("prods", "DSLastModifyTime"));
	}

	@Test
	public void theSqlEditorRunsOnTheCacheAndUpdatesTheNamedTimesOrAll() throws Exception {
		cache("items");
		cache("prods");
		ageAllCaches();
		// These methods take plain table names, not #name# placeholders.
		assertEquals(3, h2Cache.SelectDataBySQL("SELECT * FROM items").getRowCount());
		assertEquals(1, h2Cache.SelectDataBySQLList("SELECT * FROM items WHERE item_id > ?", Arrays.asList(2)).getRowCount());
		h2Cache.updateDataSQL("DELETE FROM items WHERE item_id = 3");
		h2Cache.updateDataSQLList("DELETE FROM items WHERE item_id = ?", Arrays.asList(2));
		// Of the 3 items, ids 3 and 2 are deleted, leaving 1.
		assertEquals(1, count("cache", "SELECT COUNT(*) FROM items"));

		// When names are given, only those caches get a new update time.
		cdsu.updataDataSQL("DELETE FROM prods WHERE code = 'p1'", new String[] {"prods"});
		assertTrue(touched("prods", "DSLastUpdateTime"));
		assertFalse(touched("items", "DSLastUpdateTime"));
		cdsu.updataDataSQLList("DELETE FROM prods WHERE code = ?", Arrays.asList("p2"));
		assertTrue("no names: all caches", touched("items", "DSLastUpdateTime"));
		// Both prods rows are gone after the two deletes.
		assertEquals(0, count("cache", "SELECT COUNT(*) FROM prods"));
	}
}

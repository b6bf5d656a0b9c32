/*
 * Drives CacheDataSetUtils end to end against the databases reset before each test: reading
 * definitions, building hash keys, and creating, serving, refreshing, editing and deleting caches,
 * plus the strategy that decides when a cache reloads. Most tests cache a definition, change the
 * source table or age the stored times, call one method, and then count rows in the H2 cache or
 * check which times in the system database moved.
 */
package com.ixrotor.cacheManager.utils;

import com.geezn.exception.GeeznException;
import com.ixrotor.CacheTestSupport;
import com.ixrotor.cache.h2.H2CacheDataSetClass;
import com.ixrotor.cacheManager.domain.Cache;
import com.ixrotor.cacheManager.domain.DataSetCacheDefine;
import com.ixrotor.cacheManager.domain.DataSetCacheInfo;
import com.ixrotor.show.utils.MD5Utils;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.DataSetConfig;
import com.runqian.report4.usermodel.SQLDataSetConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CacheDataSetUtilsTest extends CacheTestSupport {

	@Test
	public void hashCodeIsTheMd5OfTheTrimmedSqlSoEqualConfigsShareIt() {
		SQLDataSetConfig spaced = new SQLDataSetConfig();
		spaced.setSQL("  SELECT 1 ");
		SQLDataSetConfig plain = new SQLDataSetConfig();
		plain.setSQL("SELECT 1");
		// The expected key is fixed, so any change in how the key is built fails here.
		assertEquals("b1698e52a0f16203489454196a0c6307", cdsu.getDataSetHashCode(spaced, new Context()));
		// Spaces around the SQL must not change the key, and neither must the context, whether
		// given or null.
		assertEquals(cdsu.getDataSetHashCode(spaced, new Context()), cdsu.getDataSetHashCode(plain, null));
	}

	@Test
	public void definitionsAreReadAllByColumnAndByName() throws Exception {
		// The setup stores exactly two definitions, items and prods.
		assertEquals(2, cdsu.getDataSetCacheDefines().size());
		DataSetCacheDefine items = cdsu.getDataSetDefine("CacheDataSetName", "items");
		assertEquals(600000, items.getRefreshStrategy().getLong("refreshTime"));
		// An unknown name gives null rather than an exception, and canUseDataSetCache reports
		// false for it.
		assertNull(cdsu.getDataSetDefine("CacheDataSetName", "none"));
		assertTrue(cdsu.canUseDataSetCache("items"));
		assertFalse(cdsu.canUseDataSetCache("none"));
		DataSetConfig config = cdsu.getDataSetConfig(items);
		// mis2datasource stands for the system data source
		assertEquals("sys", config.getDataSourceName());
		assertEquals("items", config.getName());
		assertEquals("SELECT * FROM src", ((SQLDataSetConfig) config).getSQL());
	}

	@Test
	public void malformedDefinitionsAndUnknownClassesFail() throws Exception {
		// The stored definition text stops mid-object, so it cannot parse as JSON.
		execute("sys", "INSERT INTO gez_DataSetCacheDefine (CacheDataSetName, CacheDataSetDefine)"
				+ " VALUES ('broken', '{\"sql\":')");
		List<DataSetCacheDefine> defines = cdsu.getDataSetCacheDefines();
		assertEquals(3, defines.size());
		for (DataSetCacheDefine define : defines) {
			// Only the broken row should come back with a null parsed definition, so one bad row
			// does not stop the others from being read.
			assertEquals("broken".equals(define.getCacheDataSetName()), define.getCacheDataSetDefine() == null);
		}
		DataSetCacheDefine noSql = new DataSetCacheDefine();
		// With no sql key, building a config from this definition must throw GeeznException.
		noSql.setCacheDataSetDefine(new JSONObject("{\"dataSourceName\":\"other\",\"datasetName\":\"x\"}"));
		try {
			cdsu.getDataSetConfig(noSql);
			fail("a definition without sql");
		} catch (GeeznException expected) {
		}
		try {
			cdsu.getCacheDataSetClass("com.ixrotor.cache.NoSuchCache");
			fail("an unknown cacheClass");
		} catch (GeeznException expected) {
		}
	}

	@Test
	public void createDataSetCacheStoresTheSourceRowsAndRegistersThem() throws Exception {
		// Creating a cache writes the 3 source rows to a table named after the definition,
		// registers its key in H2DATASETCACHEMANAGER in the cache database, and adds a manager row
		// in the system database.
		Cache cache = cdsu.createDataSetCache(cdsu.getDataSetDefine("CacheDataSetName", "items"));
		assertEquals(3, cache.getDataSet().getRowCount());
		assertEquals(3, count("cache", "SELECT COUNT(*) FROM items"));
		assertEquals("items", query("cache", "SELECT TABLENAME FROM H2DATASETCACHEMANAGER WHERE MD5 = '"
				+ cache.getKey() + "'"));
		assertEquals("items", query("sys", "SELECT CacheDataSetName FROM gez_DataSetCacheManager"
				+ " WHERE DataSetHashCode = '" + cache.getKey() + "'"));
	}

	@Test
	public void initCachesOnlyDefinitionsOfCacheType0() throws Exception {
		// This definition has cacheType 1, so init should skip it and cache only the two type-0
		// definitions.
		define("later", "other", "SELECT code FROM prod", 1, 600000);
		cdsu.initDataSetCaches(cdsu.getDataSetCacheDefines());
		assertEquals(2, count("sys", "SELECT COUNT(*) FROM gez_DataSetCacheManager"));
		assertEquals(0, count("sys", "SELECT COUNT(*) FROM gez_DataSetCacheManager WHERE CacheDataSetName = 'later'"));
		// prods holds the 2 rows from the other data source.
		assertEquals(2, count("cache", "SELECT COUNT(*) FROM prods"));
	}

	@Test
	public void getDataSetCacheServesTheCachedRowsAndRecordsTheVisit() throws Exception {
		DataSetCacheInfo info = cache("items");
		// The visit time is aged first, so touched can show that serving the cache stamped it.
		execute("sys", "UPDATE gez_DataSetCacheManager SET DSLastVisitTime = TIMESTAMP '2000-01-01 00:00:00'");
		DataSet rows = cdsu.getDataSetCache(info, info.getDataSetHashCode());
		assertEquals("items", rows.getDataSetName());
		assertEquals(3, rows.getRowCount());
		// Row 1 is the first row, whose item_id is 1.
		assertEquals(1, rows.getRowData(1)[0]);
		assertTrue(touched("items", "DSLastVisitTime"));
		// The overload that takes a context serves the same 3 rows.
		assertEquals(3, cdsu.getDataSetCache(info, info.getDataSetHashCode(), new Context()).getRowCount());
	}

	@Test
	public void strategyRefreshesWhenModifiedAfterTheUpdateOrOlderThanRefreshTimeButNeverSystemDatasets()
			throws Exception {
		DataSetCacheInfo info = cache("items");
		execute("sys", "INSERT INTO src VALUES (4, 'd', NULL)");
		// The cache was just made and is unmodified, so the inserted row 4 is not loaded and the
		// cache keeps 3 rows.
		cdsu.updateDataSetCacheByStrategy(info);
		assertEquals("fresh", 3, count("cache", "SELECT COUNT(*) FROM items"));

		long updated = info.getDSLastUpdateTime().getTime();
		// A modify time one second after the update marks the cache as changed since it was last
		// loaded.
		info.setDSLastModifyTime(new Timestamp(updated + 1000));
		// With IsSystemDS set to 1, the strategy leaves the cache alone even though it is
		// modified.
		info.setIsSystemDS(1);
		cdsu.updateDataSetCacheByStrategy(info);
		assertEquals("system dataset", 3, count("cache", "SELECT COUNT(*) FROM items"));
		info.setIsSystemDS(0);
		// Back at 0, the modification causes a reload that picks up row 4.
		cdsu.updateDataSetCacheByStrategy(info);
		assertEquals("modified after the update", 4, count("cache", "SELECT COUNT(*) FROM items"));

		execute("sys", "INSERT INTO src VALUES (5, 'e', NULL)");
		// 700000 ms is older than the 600000 ms refreshTime, and equal modify and update times
		// rule out the modified case, so age alone reloads the cache to 5 rows.
		info.setDSLastUpdateTime(new Timestamp(System.currentTimeMillis() - 700000));
		info.setDSLastModifyTime(info.getDSLastUpdateTime());
		cdsu.updateDataSetCacheByStrategy(info, new Context());
		assertEquals("older than refreshTime", 5, count("cache", "SELECT COUNT(*) FROM items"));

		Context context = new Context();
		// Putting RecordingCache into the definition that info holds sends the refresh through it,
		// so the test can see which context arrived.
		info.getDataSetCacheDefine().getCacheDataSetDefine().put("cacheClass", RecordingCache.class.getName());
		info.setDSLastModifyTime(new Timestamp(info.getDSLastUpdateTime().getTime() + 1000));
		cdsu.updateDataSetCacheByStrategy(info, context);
		assertSame("modified: refreshed with the caller's context", context, RecordingCache.refreshedWith);
	}

	/** The H2 cache, recording the context of its last refresh. */
	public static class RecordingCache extends H2CacheDataSetClass {
		/**
		 * The field is static because the utility builds the instance from the class name, not the
		 * test.
		 */
		static Context refreshedWith;

		/**
		 * Records the context, then refreshes exactly as the H2 cache does.
		 */
		public void updateDataSet(DataSetConfig dataSetConfig, Context context, Timestamp dsLastModifyTime) {
			refreshedWith = context;
			super.updateDataSet(dataSetConfig, context, dsLastModifyTime);
		}
	}

	@Test
	public void refreshTime0MeansTenMinutesOnlyInTheFormWithoutAContext() throws Exception {
		DataSetCacheInfo info = cache("items");
		// The update is 300000 ms old and refreshTime is 0: the form without a context treats 0 as
		// ten minutes and keeps 3 rows, while the form with a context reloads to 4.
		info.getDataSetCacheDefine().getRefreshStrategy().put("refreshTime", 0);
		info.setDSLastUpdateTime(new Timestamp(System.currentTimeMillis() - 300000));
		info.setDSLastModifyTime(info.getDSLastUpdateTime());
		execute("sys", "INSERT INTO src VALUES (4, 'd', NULL)");
		cdsu.updateDataSetCacheByStrategy(info);
		assertEquals(3, count("cache", "SELECT COUNT(*) FROM items"));
		cdsu.updateDataSetCacheByStrategy(info, new Context());
		assertEquals(4, count("cache", "SELECT COUNT(*) FROM items"));
	}

	@Test
	public void cacheStateReportsEachCacheWithItsDefinition() throws Exception {
		cache("items");
		String prodsHash = cache("prods").getDataSetHashCode();
		// Aging the times lets the loop check that listing the caches stamps each visit time.
		ageAllCaches();
		List<DataSetCacheInfo> infos = cdsu.getDataSetCacheInfos();
		assertEquals(2, infos.size());
		for (DataSetCacheInfo info : infos) {
			// Each info carries its own definition, whose datasetName matches the cache name.
			assertEquals(info.getCacheDataSetName(), info.getDataSetCacheDefine().getCacheDataSetDefine().getString("datasetName"));
			assertTrue(touched(info.getCacheDataSetName(), "DSLastVisitTime"));
		}
		DataSetCacheInfo prods = cdsu.getDataSetCacheInfo("DataSetHashCode", prodsHash);
		assertEquals("prods", prods.getCacheDataSetName());
		assertEquals("SELECT * FROM prod", prods.getDataSetCacheDefine().getCacheDataSetDefine().getString("sql"));
		assertNull(cdsu.getDataSetCacheInfo("CacheDataSetName", "none"));

		// A config built from a cached definition finds its cache; different SQL gives a different
		// key and finds none.
		assertTrue(cdsu.hasDataSetCache(cdsu.getDataSetConfig(prods.getDataSetCacheDefine()), new Context()));
		SQLDataSetConfig uncached = new SQLDataSetConfig();
		uncached.setSQL("SELECT 2");
		assertFalse(cdsu.hasDataSetCache(uncached, new Context()));
	}

	@Test
	public void refreshReloadsTheSourceRowsAndUpdatesTheTimes() throws Exception {
		cache("items");
		ageAllCaches();
		execute("sys", "INSERT INTO src VALUES (4, 'd', NULL)");
		// Refreshing by name reloads whatever the age of the cache, picks up row 4 and stamps the
		// update time.
		cdsu.refreshDataSetCache("items", new Context());
		assertEquals(4, count("cache", "SELECT COUNT(*) FROM items"));
		assertTrue(touched("items", "DSLastUpdateTime"));

		execute("sys", "INSERT INTO src VALUES (5, 'e', NULL)");
		// The refresh that takes no name is still expected to reload items, reaching 5 rows.
		cdsu.refreshDataSetConfig(new Context());
		assertEquals(5, count("cache", "SELECT COUNT(*) FROM items"));
	}

	@Test
	public void deletesRemoveTheManagerRowTheTableAndItsRegistration() throws Exception {
		String itemsHash = cache("items").getDataSetHashCode();
		String prodsHash = cache("prods").getDataSetHashCode();
		// After deleteDataSetCache only the manager row is checked; the table and its H2
		// registration are checked after deleteDataSetByName.
		cdsu.deleteDataSetCache(itemsHash);
		assertNull(cdsu.getDataSetCacheInfo("CacheDataSetName", "items"));

		cdsu.deleteDataSetByName("items");
		assertEquals(0, count("cache", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'ITEMS'"));
		assertEquals(0, count("cache", "SELECT COUNT(*) FROM H2DATASETCACHEMANAGER WHERE MD5 = '" + itemsHash + "'"));

		// Deleting by hash on the H2 class drops prods and leaves the registration table empty.
		new com.ixrotor.cache.h2.H2CacheDataSetClass().deleteDataSet(prodsHash);
		assertEquals(0, count("cache", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'PRODS'"));
		assertEquals(0, count("cache", "SELECT COUNT(*) FROM H2DATASETCACHEMANAGER"));
	}

	@Test
	public void createCacheByJsonRegistersItsTableAndReplacesItOnTheSecondCall() throws Exception {
		// tableName, colsName and colsType describe an empty table; the second call is expected to
		// rebuild it and drop the row inserted in between.
		JSONObject json = new JSONObject("{\"tableName\":\"T1\",\"colsName\":\"A,B\",\"colsType\":\"varchar(10),int\"}");
		cdsu.createCacheByJson(json);
		execute("cache", "INSERT INTO T1 VALUES ('x', 1)");
		cdsu.createCacheByJson(json);
		// The registration key is the MD5 of SELECT * FROM the table, stored with the dataset name
		// json.
		assertEquals("json", query("cache", "SELECT DATASETNAME FROM H2DATASETCACHEMANAGER WHERE MD5 = '"
				+ MD5Utils.md5("SELECT * FROM T1") + "' AND TABLENAME = 'T1'"));
		assertEquals("re-created", 0, count("cache", "SELECT COUNT(*) FROM T1"));
		// No T1_ table may remain after the rebuild.
		assertEquals(0, count("cache", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'T1_'"));
	}

	@Test
	public void createCacheByJsonCachesAJsonDefinition() throws Exception {
		// The form that takes a context caches a full definition from another data source; only p2
		// has qty above 5.
		cdsu.createCacheByJson(new JSONObject().put("dataSourceName", "other").put("datasetName", "bigprods")
				.put("cacheClass", H2_CLASS).put("sql", "SELECT * FROM prod WHERE qty > 5").put("cacheRowNum", 0)
				.put("fieldNum", 2).put("fields", "[CODE,QTY]"), new Context());
		assertEquals("p2", query("cache", "SELECT CODE FROM bigprods"));
		// It also adds a manager row in the system database.
		assertEquals(1, count("sys", "SELECT COUNT(*) FROM gez_DataSetCacheManager WHERE CacheDataSetName = 'bigprods'"));
	}

	@Test
	public void editingConfigurationUpdatesTheRowsAndRebuildsTheCache() throws Exception {
		String hash = cache("items").getDataSetHashCode();
		execute("sys", "INSERT INTO src VALUES (4, 'd', NULL)");
		Map<String, String> manager = new HashMap<String, String>();
		manager.put("DataSetHashCode", hash);
		// Setting IsSystemDS through the manager config also rebuilds the cache, which picks up
		// row 4.
		manager.put("IsSystemDS", "1");
		cdsu.updateDataSetManagerConfig(Collections.<Map>singletonList(manager));
		assertEquals(1, count("sys", "SELECT IsSystemDS FROM gez_DataSetCacheManager"));
		assertEquals(4, count("cache", "SELECT COUNT(*) FROM items"));

		execute("sys", "INSERT INTO src VALUES (5, 'e', NULL)");
		Map<String, String> define = new HashMap<String, String>();
		define.put("CacheDataSetName", "items");
		define.put("Description", "edited");
		// Editing only a definition's description rebuilds its cache as well, reaching 5 rows.
		cdsu.updateDataSetDefineConfig(Collections.<Map>singletonList(define));
		assertEquals("edited", query("sys", "SELECT Description FROM gez_DataSetCacheDefine WHERE CacheDataSetName = 'items'"));
		assertEquals(5, count("cache", "SELECT COUNT(*) FROM items"));
	}

	@Test
	public void timeUtilities() throws Exception {
		long before = System.currentTimeMillis();
		long now = CacheDataSetUtils.getTime().getTime();
		// getTime must fall between two clock reads taken around it.
		assertTrue(now >= before && now <= System.currentTimeMillis());
		// stringToDate takes the yyyy-MM-dd HH:mm:ss form and throws GeeznException for any other.
		assertEquals(Timestamp.valueOf("2026-03-04 05:06:07").getTime(), cdsu.stringToDate("2026-03-04 05:06:07").getTime());
		try {
			cdsu.stringToDate("04.03.2026");
			fail("not yyyy-MM-dd HH:mm:ss");
		} catch (GeeznException expected) {
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture what main prints and restored in finally, so later
		// tests print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			CacheDataSetUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// main should print a single timestamp that includes fractional seconds.
		assertTrue(printed.toString(), printed.toString().trim().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+"));
	}
}

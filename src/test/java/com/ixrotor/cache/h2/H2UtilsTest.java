package com.ixrotor.cache.h2;

import com.geezn.exception.GeeznException;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The TCP server on a configured port is started and stopped by MainTest's run of TEST2. */
public class H2UtilsTest {

	@Test
	public void pooledAndDirectConnectionsUntilStopDisposesThePool() throws Exception {
		H2Utils h2 = new H2Utils();
		// the shipped settings name no port: no server to start
		h2.startServer();
		Connection pooled = h2.getConnection();
		assertTrue(pooled.getMetaData().getURL().endsWith("/mis2/custom/h2db/dataSetDefine"));
		h2.close(pooled);

		Connection direct = h2.getConnection("jdbc:h2:mem:direct", "sa", "");
		ResultSet rs = h2.selectSql("SELECT 6 * 7", direct);
		rs.next();
		assertEquals(42, rs.getInt(1));
		h2.close(direct);
		try {
			h2.getConnection("jdbc:none:nothing", "sa", "");
			fail("no driver for the url");
		} catch (GeeznException expected) {
		}

		h2.stopServer();
		try {
			h2.getConnection();
			fail("the pool is disposed");
		} catch (GeeznException | IllegalStateException expected) {
		}
	}
}

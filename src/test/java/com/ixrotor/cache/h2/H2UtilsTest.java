package com.ixrotor.cache.h2;

import com.geezn.exception.GeeznException;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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

		// at the pool's limit a caller waits for a released connection, never one still in use
		Field pool = H2Utils.class.getDeclaredField("connectionPool");
		pool.setAccessible(true);
		((JdbcConnectionPool) pool.get(null)).setMaxConnections(1);
		Connection first = h2.getConnection();
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			h2.close(first);
		}).start();
		Connection second = h2.getConnection();
		assertNotSame(first, second);
		assertFalse(second.isClosed());
		h2.close(second);

		h2.stopServer();
		try {
			h2.getConnection();
			fail("the pool is disposed");
		} catch (GeeznException | IllegalStateException expected) {
		}
	}
}

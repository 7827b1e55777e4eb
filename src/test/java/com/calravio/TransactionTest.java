/*
 * Checks DatabaseTransaction with the typed DBValue parameters, and the dynamic datasources, on
 * the General module's db entity. Transactions created through ssa are kept in a shared registry,
 * counted by getNumberOfActiveTransactios and found by name or by idleness, so counts are compared
 * with what was active before a test. Rows are counted on another connection, which shows whether
 * a transaction's writes are visible yet.
 */
package com.calravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravio.jdbc.DBDate;
import com.calravio.jdbc.DBDouble;
import com.calravio.jdbc.DBInteger;
import com.calravio.jdbc.DBLong;
import com.calravio.jdbc.DBLongVarchar;
import com.calravio.jdbc.DBString;
import com.calravio.jdbc.DBValue;
import com.calravio.jdbc.DatabaseTransaction;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.junit.Before;
import org.junit.Test;

public class TransactionTest {

	private static final SsaAccessImpl ssa = SsaAccessImpl.inst();
	private static final String INSERT = "INSERT INTO typed VALUES (?, ?, ?, ?, ?, ?)";

	@Before
	public void createTable() throws Exception {
		ssa.executeUpdate("db", "CREATE TABLE IF NOT EXISTS typed (s VARCHAR(20), i INT, l BIGINT, d DOUBLE, t TIMESTAMP, txt CLOB)", null);
		ssa.executeUpdate("db", "DELETE FROM typed", null);
	}

	private int countRows() throws Exception {
		return ((Number) ((Map) ssa.runQuery("db", "SELECT COUNT(*) AS c FROM typed", null).get(0)).get("c")).intValue();
	}

	@Test
	public void loadsDynamicDataSources() throws Exception {
		// The row inserted through dynamic is read back below through asReader, which is derived
		// from db, so both must reach one in-memory database.
		ssa.loadDynamicDataSource("dynamic", "org.h2.Driver", "jdbc:h2:mem:ssa;DB_CLOSE_DELAY=-1", "sa", "sa", 2);
		assertEquals(1, ssa.executeUpdate("dynamic", "INSERT INTO typed (s) VALUES (?)", new Object[] {"dyn"}));
		assertEquals(1, ssa.runQuery("dynamic", "SELECT s FROM typed", null).size());

		// reader is made an admin so it may read the typed table; H2 reports unquoted user names
		// in upper case, hence READER.
		ssa.executeUpdate("db", "CREATE USER IF NOT EXISTS reader PASSWORD 'readerpw' ADMIN", null);
		ssa.loadDynamicDataSourceFromExisting("db", "asReader", "reader", "readerpw");
		List rows = ssa.runQuery("asReader", "SELECT CURRENT_USER AS u, s FROM typed", null);
		assertEquals("READER", ((Map) rows.get(0)).get("u"));
		assertEquals("dyn", ((Map) rows.get(0)).get("s"));
	}

	@Test
	public void commitsTypedValuesAndTracksTransactions() throws Exception {
		int active = DatabaseTransaction.getNumberOfActiveTransactios();
		DatabaseTransaction trans = ssa.createTransaction("db");
		assertSame(trans, DatabaseTransaction.getTransactionByName(trans.getName()));
		assertEquals(active + 1, DatabaseTransaction.getNumberOfActiveTransactios());

		Timestamp when = Timestamp.valueOf("2024-05-06 07:08:09");
		assertEquals(1, trans.executeUpdate(INSERT, new DBValue[] {new DBString("full"), new DBInteger(7),
				new DBLong(9000000000L), new DBDouble(2.5), new DBDate(when), new DBLongVarchar("long text")}));
		// The no-argument DB value constructors and DBString(null) bind SQL NULLs, as the checks
		// on the second row show.
		assertEquals(1, trans.executeUpdate(INSERT, new DBValue[] {new DBString(null), new DBInteger(),
				new DBLong(), new DBDouble(), new DBDate(), new DBLongVarchar()}));
		// Both inserts are still uncommitted, so a count on another connection sees no rows.
		assertEquals(0, countRows());
		trans.commit();

		assertTrue(trans.isFinished());
		assertNull(DatabaseTransaction.getTransactionByName(trans.getName()));
		assertEquals(active, DatabaseTransaction.getNumberOfActiveTransactios());
		// NULLS LAST puts the fully filled row first, at index 0.
		List rows = ssa.runQuery("db", "SELECT * FROM typed ORDER BY s NULLS LAST", null);
		Map full = (Map) rows.get(0);
		assertEquals(7, full.get("i"));
		assertEquals(9000000000L, full.get("l"));
		assertEquals(2.5, full.get("d"));
		assertEquals(when, full.get("t"));
		// The CLOB is cast to VARCHAR in SQL so the scalar result compares as a String.
		assertEquals("long text", ssa.runQuery("db", "SELECT CAST(txt AS VARCHAR) AS v FROM typed WHERE s = 'full'", null, new ScalarHandler()));
		Map empty = (Map) rows.get(1);
		assertNull(empty.get("s"));
		assertNull(empty.get("i"));
		assertNull(empty.get("t"));
	}

	@Test
	public void rollsBackAndFindsIdleTransaction() throws Exception {
		DatabaseTransaction busy = ssa.createTransaction("db");
		DatabaseTransaction idle = ssa.createTransaction("db");
		busy.setToBusy();
		// busy is skipped, so the other transaction is the idle one returned.
		assertSame(idle, DatabaseTransaction.getIdleTransaction());
		assertTrue("handed out busy, so no second caller gets it", idle.isBusy());

		idle.executeUpdate(INSERT, new DBValue[] {new DBString("undone"), new DBInteger(1), new DBLong(1), new DBDouble(1), new DBDate(), new DBLongVarchar()});
		idle.rollback();
		busy.rollback();
		// Both were rolled back, so the insert made in idle leaves no row.
		assertEquals(0, countRows());
		assertTrue(idle.isFinished());
	}

	@Test
	public void failingUpdateThrows() throws Exception {
		DatabaseTransaction trans = ssa.createTransaction("db");
		try {
			trans.executeUpdate("INSERT INTO missing_table VALUES (?)", new DBValue[] {new DBString("x")});
			fail("expected SsaException");
		} catch (SsaException e) {
			// The message carries the SQL, each bound value with its text, and the database's own
			// error; rolling back in finally ends the transaction either way.
			assertTrue(e.getMessage(), e.getMessage().contains("missing_table"));
			assertTrue(e.getMessage(), e.getMessage().contains("[12:x:null]"));
			assertTrue(e.getMessage(), e.getMessage().toUpperCase().contains("MISSING_TABLE\" NOT FOUND"));
		} finally {
			trans.rollback();
		}
	}

	@Test
	public void updatesOnCallersConnection() throws Exception {
		Connection conn = ssa.getConnection("db");
		try {
			assertEquals(1, ssa.executeUpdate(conn, "INSERT INTO typed (s, i) VALUES (?, ?)", new Object[] {"own", 3}));
		} finally {
			conn.close();
		}
		// Counted after the caller's connection is closed, the row shows the update took effect
		// without a separate commit.
		assertEquals(1, countRows());
	}
}

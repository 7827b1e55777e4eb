/*
 * Runs SQL through the General module's db and secure entities and checks each result form: a list
 * of maps, a list of beans, a handler's value, a raw ResultSet and a plain Connection.
 */
package com.calravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.junit.BeforeClass;
import org.junit.Test;

public class SsaDataSourceTest {

	/**
	 * Target of the bean form of runQuery; the selected id and name columns are set through its
	 * setters.
	 */
	public static class Item {
		private int id;
		private String name;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	private static final SsaAccessImpl ssa = SsaAccessImpl.inst();

	@BeforeClass
	public static void createTable() throws Exception {
		ssa.executeUpdate("db", "CREATE TABLE IF NOT EXISTS item (id INT PRIMARY KEY, name VARCHAR(40))", null);
		// Emptying the table means the inserts of ids 1 and 2 cannot clash with rows already
		// present.
		ssa.executeUpdate("db", "DELETE FROM item", null);
	}

	@Test
	public void runsSqlOnSimpleDataSource() throws Exception {
		assertEquals(1, ssa.executeUpdate("db", "INSERT INTO item VALUES (?, ?)", new Object[] {1, "one"}));
		assertEquals(1, ssa.executeUpdate("db", "INSERT INTO item VALUES (?, ?)", new Object[] {2, "two"}));

		List maps = ssa.runQuery("db", "SELECT id, name FROM item ORDER BY id", null);
		assertEquals(2, maps.size());
		assertEquals("one", ((Map) maps.get(0)).get("name"));

		List beans = SsaAccessBase.runQuery("General", "db", "SELECT id, name FROM item WHERE id = ?", new Object[] {2}, Item.class);
		assertEquals("two", ((Item) beans.get(0)).getName());

		Object count = ssa.runQuery("db", "SELECT COUNT(*) FROM item", null, new ScalarHandler());
		// H2 returns COUNT(*) as a Long, so it is compared through Number.
		assertEquals(2L, ((Number) count).longValue());

		ResultSet rs = ssa.getResultSet("db", "SELECT name FROM item WHERE id = ?", new Object[] {1});
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
		// The caller of getResultSet closes the set and the connection under it; the connection is
		// taken from the statement before the set is closed.
		Connection rsConn = rs.getStatement().getConnection();
		rs.close();
		rsConn.close();

		Connection conn = ssa.getConnection("db");
		try {
			assertTrue(conn.isValid(1));
		} finally {
			conn.close();
		}
	}

	@Test
	public void descramblesCryptoPassword() throws Exception {
		// The owner connection creates the in-memory database with password secret and keeps it
		// open, so the secure entity's query succeeds only when its descrambled password matches.
		Connection owner = DriverManager.getConnection("jdbc:h2:mem:secure;DB_CLOSE_DELAY=-1", "sa", "secret");
		try {
			owner.createStatement().execute("CREATE TABLE IF NOT EXISTS vault (v VARCHAR(10))");
			List rows = ssa.runQuery("secure", "SELECT COUNT(*) AS c FROM vault", null);
			assertEquals(1, rows.size());
		} finally {
			owner.close();
		}
	}
}

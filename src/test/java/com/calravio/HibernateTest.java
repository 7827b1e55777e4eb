/*
 * Checks that Hibernate and SsaAccessImpl share one database when Hibernate gets its connections
 * from HibernateConnectionProvider: a row inserted through ssa is read by a Hibernate session, and
 * a row Hibernate commits is read back through ssa.
 */
package com.calravio;

import static org.junit.Assert.assertEquals;

import com.calravio.base.HibernateConnectionProvider;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.junit.Test;

public class HibernateTest {

	@Test
	public void hibernateUsesModuleDataSource() throws Exception {
		SsaAccessImpl ssa = SsaAccessImpl.inst();
		ssa.executeUpdate("db", "CREATE TABLE hib_item (id INT PRIMARY KEY, name VARCHAR(20))", null);
		ssa.executeUpdate("db", "INSERT INTO hib_item VALUES (?, ?)", new Object[] {1, "from ssa"});

		// connection.module and connection.dsentity select the General module's db entity, the one
		// ssa writes to above.
		SessionFactory factory = new Configuration()
				.setProperty("hibernate.connection.provider_class", HibernateConnectionProvider.class.getName())
				.setProperty("connection.module", "General")
				.setProperty("connection.dsentity", "db")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.buildSessionFactory();
		try {
			Session session = factory.openSession();
			List names = session.createSQLQuery("SELECT name FROM hib_item").list();
			assertEquals("from ssa", names.get(0));

			Transaction tx = session.beginTransaction();
			session.createSQLQuery("INSERT INTO hib_item VALUES (?, ?)").setInteger(0, 2).setString(1, "from hibernate").executeUpdate();
			tx.commit();
			session.close();
		} finally {
			// Closing the factory in finally releases its connections even when an assertion
			// fails.
			factory.close();
		}
		List rows = ssa.runQuery("db", "SELECT name FROM hib_item WHERE id = ?", new Object[] {2});
		assertEquals("from hibernate", ((Map) rows.get(0)).get("name"));
	}
}

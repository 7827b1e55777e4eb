/*
 * Binds an H2 DataSource and proxy-based EJB homes into JNDI once before the tests, then checks
 * that SsaAccessImpl, SsaAccessBase, Enterprise and EjbHelper reach them. The SQL test uses the
 * appDb entity; the EJB tests use the ejb/ names bound in bindServerObjects, so that setup must
 * run first.
 */
package com.calravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calravio.base.Enterprise;
import com.calravio.util.EjbHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** Binds what the application server would host into the JNDI stand-in. */
public class AppServerTest {

	public interface Greeter extends EJBObject {
		String greet(String name) throws RemoteException;
	}

	public interface GreeterHome extends EJBHome {
		Greeter create() throws CreateException, RemoteException;
		Greeter findByPrimaryKey(String key) throws FinderException, RemoteException;
	}

	public interface Counter extends EJBLocalObject {
	}

	public interface CounterHome extends EJBLocalHome {
		Counter create() throws CreateException;
		Counter findByPrimaryKey(String key) throws FinderException;
	}

	/**
	 * An EJB of the given type: a home's create() gives a bean without key and findByPrimaryKey
	 * the bean of that key; a bean answers getPrimaryKey and greet.
	 */
	private static Object ejb(final Class type, final Class beanType, final Object key) {
		// Each call is answered from the method name alone: create and findByPrimaryKey build a
		// bean proxy of beanType keyed by the first argument, or by null when there are no
		// arguments, as with create; so findByPrimaryKey("42") gives a bean whose getPrimaryKey
		// returns "42".
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if (name.equals("create") || name.equals("findByPrimaryKey")) {
					return ejb(beanType, null, args == null ? null : args[0]);
				}
				if (name.equals("greet")) {
					return "Hello " + args[0];
				}
				if (name.equals("getPrimaryKey")) {
					return key;
				}
				// hashCode and equals go by identity; any other method, toString included, returns
				// the simple name of the proxied interface.
				if (name.equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				return name.equals("equals") ? (Object) (proxy == args[0]) : type.getSimpleName();
			}
		});
	}

	@BeforeClass
	public static void bindServerObjects() throws Exception {
		Context ctx = new InitialContext();
		// Each subcontext is created before binding, because a compound name such as jdbc/AppDS
		// needs its parent context to exist.
		ctx.createSubcontext("jdbc");
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so a table
		// created on one connection is still there on the next.
		ds.setURL("jdbc:h2:mem:appserv;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		ctx.bind("jdbc/AppDS", ds);
		ctx.createSubcontext("ejb");
		ctx.bind("ejb/Greeter", ejb(GreeterHome.class, Greeter.class, null));
		ctx.bind("ejb/Counter", ejb(CounterHome.class, Counter.class, null));
	}

	@Test
	public void runsSqlOnAppservDataSource() throws Exception {
		SsaAccessImpl ssa = SsaAccessImpl.inst();
		ssa.executeUpdate("appDb", "CREATE TABLE hosted (name VARCHAR(20))", null);
		assertEquals(1, ssa.executeUpdate("appDb", "INSERT INTO hosted VALUES (?)", new Object[] {"served"}));
		List rows = ssa.runQuery("appDb", "SELECT name FROM hosted", null);
		// The row map is read with the lower-case key, although H2 reports the unquoted column as
		// NAME.
		assertEquals("served", ((Map) rows.get(0)).get("name"));
	}

	@Test
	public void looksUpRemoteEjbs() throws Exception {
		// The same Greeter is reached three ways: by module and enterprise name, through the
		// General module's accessor, and from module Other naming enterprise General.
		Greeter greeter = (Greeter) SsaAccessBase.getSessionEJB("General", "General", "ejb/Greeter", GreeterHome.class);
		assertEquals("Hello Ann", greeter.greet("Ann"));
		greeter = (Greeter) SsaAccessImpl.inst().getSessionEJB("ejb/Greeter", GreeterHome.class);
		assertEquals("Hello Bob", greeter.greet("Bob"));
		greeter = (Greeter) SsaAccessBase.getModule("Other").getSessionEJB("General", "ejb/Greeter", GreeterHome.class);
		assertEquals("Hello Cy", greeter.greet("Cy"));

		Enterprise enterprise = SsaAccessImpl.inst().getEnterprise("General");
		// The key given to getEntityEJBByPK reaches findByPrimaryKey, which the proxy echoes
		// through getPrimaryKey; an unbound name yields null rather than an exception.
		assertEquals("42", enterprise.getEntityEJBByPK("ejb/Greeter", GreeterHome.class, "42").getPrimaryKey());
		assertNull(enterprise.getSessionEJB("ejb/Missing", GreeterHome.class));
	}

	@Test
	public void looksUpLocalEjbs() throws Exception {
		EJBLocalObject counter = EjbHelper.getLocalSession("ejb/Counter");
		// getLocalSession goes through create(), which has no arguments, so the bean has no key.
		assertNull(counter.getPrimaryKey());
		assertEquals("7", EjbHelper.getLocalEntityByPK("ejb/Counter", "7").getPrimaryKey());
	}
}

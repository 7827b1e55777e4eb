/*
 * Stand-in for the application server's JNDI (WebLogic's initial context factory), not the server
 * itself: every context is handed on to simple-jndi's in-memory context, and all the contexts of
 * the JVM share one tree. Whatever the server would host (DataSources, EJB homes) is bound there by
 * the caller, as the tests do.
 */
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.MemoryContextFactory;

public class WLInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		Hashtable env = new Hashtable(environment);
		env.put("org.osjava.sj.jndi.shared", "true");
		env.put("org.osjava.sj.delimiter", "/");
		return new MemoryContextFactory().getInitialContext(env);
	}
}

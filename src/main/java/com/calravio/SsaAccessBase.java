package com.calravio;

import com.calravio.base.Config;
import com.calravio.base.DataSourceEntity;
import com.calravio.base.Enterprise;
import com.calravio.base.Mailer;
import com.calravio.base.Module;
import com.calravio.base.Ssa;
import com.calravio.base.SsaImpl;
import com.calravio.jdbc.DatabaseTransaction;
import com.calravio.thread.ThreadPool;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.log4j.Logger;

/**
 * Performs common operations for accessing Ssa data.  SsaAccessImpl is 
 * probably the most appropriate class to use for client code.
 */
public abstract class SsaAccessBase implements Module {
	
	public abstract String defaultModuleName();
	
	public String getModuleName() {
		return getModule().getModuleName();
	}
	
	/**
	 * Gets the main Ssa using the URL bound in JNDI as java:comp/env/ssa.config if present.
	 * Otherwise, uses the system property ssa.config to get an URL to the configuration.
	 * Failing that, the default is file:ssa.xml.
	 *   
	 * @return the currently configured Ssa object.
	 */
	public static final Ssa getSsa() {
		if (mainSsa != null) {
			return mainSsa;
		}
		
		URL config = null;
		
		try {
			config = findMainConfig();

			if (mainSsa == null) {
				mainSsa = SsaImpl.getInstance(config);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal("Could not create Ssa instance for URL: " + config, e);
		}
		
		return mainSsa;
	}
	
	/**
	 * @param name of Logger to use
	 * @return a Logger with the specified name not necessarily using 
	 * the same property file as the application.  
	 * @see Logger#getLogger(java.lang.String)
	 */
	public static final Logger getLogger(String name) {
	    // call getSsa so log4j gets initialized
	    getSsa();
		return Logger.getLogger(name);
	}
	
	/**
	 * @param clazz class whose name is used for the Logger
	 * @return a Logger with the specified name not necessarily using 
	 * the same property file as the application.  
	 * @see Logger#getLogger(java.lang.Class)
	 */
	public static final Logger getLogger(Class clazz) {
	    // call getSsa so log4j gets initialized
	    getSsa();
		return Logger.getLogger(clazz);
	}
	
	private static URL findMainConfig() throws MalformedURLException {
	    String url = System.getProperty("ssa.config", DEFAULT_CONFIG_FILE);
	    try {
	        String key = "java:comp/env/ssa.config";
	        Context initCtx = new InitialContext();
	        String newUrl = "" + initCtx.lookup(key);
	        if (newUrl != null) {
	            url = newUrl;
	        }
	    } catch (NamingException ne) {
	        // if exception occurs here, use whatever value is currently in url
	    }
	    return new URL(url);
	}
	
	/**
	 * @param module name of module unique to SsaAccess object
	 * @return Module instance for this name. 
	 */
	public static final Module getModule(String module) {
		return getSsa().getModule(module);
	}
	
	/**
	 * @return Module instance for this name.
	 */
	public Module getModule() {
		return getModule(defaultModuleName());
	}
	
	/**
	 * @param module name of module that this SsaAccess is in
	 * @param config name of the configuration to retrieve from this SsaAccess
	 * @return the Config instance named by config param 
	 */
	public static final Config getConfig(String module, String config) {
		return getModule(module).getConfig(config);
	}
	
	/**
	 * Gets the config with the specified name.
	 */
	public Config getConfig(String config) {
	    return getModule().getConfig(config);
	}
	
	/**
	 * Loads a datasource into the module using the specified driver, url, username, password and maximum active connections.
	 * 
	 * @param sourceName name of DataSource to load
	 * @param driver class to use as the driver for this DataSource
	 * @param url for datasource to load
	 * @param userName user name for datasource
	 * @param password for datasource
	 * @param maxActive maximum open connections at a time
	 */
	public void loadDynamicDataSource(String sourceName, String driver, String url, String userName, String password, int maxActive) {
	    getModule().loadDynamicDataSource(sourceName, driver, url, userName, password, maxActive);
	}

	/**
	 * Gets the ThreadPool for the specified name. 
	 */
	public ThreadPool getThreadPool(String name) {
	    return getModule().getThreadPool(name);
	}
	
	/**
	 * Gets the Mailer for the module's smtp host.
	 */
	public Mailer getMailer() {
	    return getModule().getMailer();
	}
	
	/**
	 * Loads a datasource into the module using an existing datasource and changes username and password.
	 * Depending on what the current datasource is you may need to change the username and password in other
	 * parts of the system in order to expect what you have configured here.
	 * 
	 * @param existingName The name of the existing datasource
	 * @param newName the name of the new datasource.
	 * @param userName user name for new datasource
	 * @param password for new datasource
	 */
	public void loadDynamicDataSourceFromExisting(String existingName, String newName, String userName, String password) {
	    getModule().loadDynamicDataSourceFromExisting(existingName, newName, userName, password);
	}
	
	/**
	 * @param module name of module that this SsaAccess is in
	 * @param config name of the configuration to retrieve from this SsaAccess
	 * @param param name of the parameter that you want the value of
	 * @return value of first parameter with name param for this Config instance or null if no such parm exists
	 */
	public static final String getValue(String module, String config, String param) {
		Config conf = getConfig(module, config);
		if (conf != null) {
			return conf.getValue(param);
		} else {
			return null;
		}
	}
	
	/**
	 * @return value of first parameter with name param for this Config instance or null if no such parm exists
	 */
	public String getValue(String config, String param) {
		return getModule().getValue(config, param);
	}
	
	/**
	 * @param module name of module that this SsaAccess is in
	 * @param dsName name of DataSourceEntity specified
	 * @return the DataSourceEntity with the name specified by dsName parameter for the Module specified by the 
	 * module parameter.
	 */
	public static final DataSourceEntity getDataSourceEntity(String module, String dsName) {
		return getModule(module).getDataSourceEntity(dsName);
	}
	
	/**
	 * @param dsName name of DataSourceEntity specified
	 * @return the DataSourceEntity with the name specified by dsName parameter for the current module.
	 */
	public DataSourceEntity getDataSourceEntity(String dsName) {
		return getModule().getDataSourceEntity(dsName);
	}
	
	/**
	 * @param module name of module that has the DataSource specified in it
	 * @param dsName name of the DataSource
	 * @return the DataSource with the specified name for the module specified, or null if none exists
	 */
	public static final DataSource getDataSource(String module, String dsName) {
		DataSourceEntity dse = getDataSourceEntity(module, dsName);
		if (dse != null) {
			return dse.getDataSource();
		} else {
			return null;
		}
	}
	
	/**
	 * @param dsName name of the DataSource
	 * @return the DataSource with the specified name for the current module
	 */
	public DataSource getDataSource(String dsName) {
		return getModule().getDataSource(dsName);
	}
	
	public static final Connection getConnection(
		String module,
		String dsName)
		throws SQLException {
		DataSource ds = getDataSource(module, dsName);
		if (ds != null) {
			return ds.getConnection();
		} else {
			return null;
		}
	}

	/**
	 * Gets an instance of a DatabaseTransaction setup with the specified connection
	 * 
	 * @param dsName the name of the datasource from which to get the Connection
	 * @return an instance of DatabaseTransaction 
	 * @throws SQLException
	 * @throws SsaException if an error occurs retrieving the connection
	 */
	public DatabaseTransaction createTransaction(String dsName) throws SsaException, SQLException {
        return new DatabaseTransaction(getConnection(dsName), getModule().getDataSource(dsName));
	}
	
	public Connection getConnection(String dsName) throws SQLException {
		return getModule().getConnection(dsName);
	}
	
	public ResultSet getResultSet(String dsName, String query, Object[] params) throws SQLException {
		return getModule().getResultSet(dsName, query, params);
	}
	
	/**
	 * Utility method for returning the result of the specified query run on the specified datasource
	 * 
	 * @param module name that has the specified config
	 * @param dsName datasource config name
	 * @param qry the query to execute
	 * @param args arguments to the query
	 * @param rsh ResultSetHandler implementation to use to build result
	 * @return result of query based on the specified rsh
	 * @throws SQLException
	 */
	public static final Object runQuery(String module, String dsName, String qry, Object[] args, ResultSetHandler rsh) throws SQLException {
		return getDataSourceEntity(module, dsName).runQuery(qry, args, rsh);
	}
	
	/**
	 * Utility method for returning the result of the specified query run on the specified datasource
	 * 
	 * @param dsName datasource config name
	 * @param qry the query to execute
	 * @param args arguments to the query
	 * @param rsh ResultSetHandler implementation to use to build result
	 * @return result of query based on the specified rsh
	 * @throws SQLException
	 */
	public Object runQuery(String dsName, String qry, Object[] args, ResultSetHandler rsh) throws SQLException {
		return getModule().runQuery(dsName, qry, args, rsh);
	}
	
	/**
	 * Utility method for returning the result of the specified query run on the specified datasource using the BeanListHandler
	 * to convert to the specified java Bean class.
	 * 
	 * @param module the module from which to get the datasource
	 * @param dsName datasource config name
	 * @param qry the query to execute
	 * @param args arguments to the query
	 * @param clazz java bean that will be created for each row of the specified query
	 * @return result as List backed by clazz
	 * @throws SQLException
	 */
	public static final List runQuery(String module, String dsName, String qry, Object[] args, Class clazz) throws SQLException {
		return getDataSourceEntity(module, dsName).runQuery(qry, args, clazz);
	}
	
	/**
	 * Utility method for returning the result of the specified query run on the specified datasource using the BeanListHandler
	 * to convert to the specified java Bean class.
	 * 
	 * @param dsName datasource config name
	 * @param qry the query to execute
	 * @param args arguments to the query
	 * @param clazz java bean that will be created for each row of the specified query
	 * @return result as List backed by clazz
	 * @throws SQLException
	 */
	public List runQuery(String dsName, String qry, Object[] args, Class clazz) throws SQLException {
		return getModule().runQuery(dsName, qry, args, clazz);
	}
	
	public static final List runQuery(String module, String dsName, String qry, Object[] args) throws SQLException {
		return getDataSourceEntity(module, dsName).runQuery(qry, args);	
	}

	public List runQuery(String dsName, String qry, Object[] args) throws SQLException {
		return getModule().runQuery(dsName, qry, args);	
	}

	/**
	 * @see DataSourceEntity#executeUpdate(java.lang.String, java.lang.Object[])
	 */
	public int executeUpdate(String dsName, String qry, Object[] args) throws SQLException {
		return getModule().executeUpdate(dsName, qry, args);
	}
	
	public int executeUpdate(Connection conn, String qry, Object[] args) throws SQLException {
		return getModule().executeUpdate(conn, qry, args);
	}
	
	/**
	 * @param module name of module unique to SsaAccess object
	 * @param enterprise name of enterprise unique to SsaAccess object
	 * @return Enterprise instance for this name. 
	 */
	public static Enterprise getEnterprise(String module, String enterprise) {
		return getModule(module).getEnterprise(enterprise);
	}

	/**
	 * @param enterprise name of enterprise unique to SsaAccess object
	 * @return Enterprise instance for this name. 
	 */
	public Enterprise getEnterprise(String enterprise) {
		return getModule().getEnterprise(enterprise);
	}

	/**
	 * @param module name of module to use
	 * @param enterprise name of enterprise to use
	 * @param jndiName jndi name of EJB to get
	 * @param homeClass EJB home class that should be explicitly cast from
	 * @return Object requested by jndiName parameter
	 */
	public static EJBObject getSessionEJB(String module, String enterprise, String jndiName, Class homeClass) {
		return getModule(module).getEnterprise(enterprise).getSessionEJB(jndiName, homeClass);
	}

	/**
	 * @param enterprise name of enterprise to use
	 * @param jndiName jndi name of EJB to get
	 * @param homeClass EJB home class that should be explicitly cast from
	 * @return Object requested by jndiName parameter
	 */
	public EJBObject getSessionEJB(String enterprise, String jndiName, Class homeClass) {
		return getModule().getSessionEJB(enterprise, jndiName, homeClass);
	}
	
	/**
	 * @param jndiName jndi name of EJB to get
	 * @param homeClass EJB home class that should be explicitly cast from
	 * @return Object requested by jndiName parameter
	 */
	public EJBObject getSessionEJB(String jndiName, Class homeClass) {
		return getModule().getSessionEJB(jndiName, homeClass);
	}

	private static final Logger log = Logger.getLogger(SsaAccessBase.class); 
	
	public static final String DEFAULT_CONFIG_FILE = "file:ssa.xml";
	
	private static Ssa mainSsa = null;
	

}

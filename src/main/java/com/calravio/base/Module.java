/*
 * Declares what callers can get from one named module: its datasource entities, enterprises,
 * configs and thread pools. It also declares shortcuts that run SQL, fetch connections or look up
 * session EJBs through those items. Each shortcut first resolves a name to an item and then
 * delegates to it, so all of them depend on the same name lookup. In ModuleImpl that lookup
 * searches the module's own entries and, for any module other than General, falls back to the
 * General module obtained from its Ssa.
 */
package com.calravio.base;

import com.calravio.thread.ThreadPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.EJBObject;
import javax.sql.DataSource;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * A Module represents a component of the Ssa, and is loaded from it's own configuration. 
 * Each module has it's own set of dataSources, enterprises, configs, and threadpools. Each module
 * also uses the General module's items to supplement it's own.
 *
 * @see Ssa
 * @see Ssa#GENERAL_MODULE_NAME
 */

public interface Module {

  /**
   * In ModuleImpl the name is read from the module configuration's name attribute; a module whose
   * name equals Ssa.GENERAL_MODULE_NAME is the General module and gets no fallback, which stops a
   * failed lookup from calling itself again.
   */
  public String getModuleName();
  
  /**
   * Returns null when neither this module nor General has the name; the runQuery,
   * executeUpdate(dsName, ...) and getResultSet shortcuts call methods on the result directly, so
   * the dsName they receive must resolve.
   */
  public DataSourceEntity getDataSourceEntity(String name);
  
  /**
   * Uses the same own-then-General search; the two-argument getSessionEJB passes the module name
   * as the enterprise name, so it needs an enterprise named after the module, either here or in
   * General.
   */
  public Enterprise getEnterprise(String name); 

  /**
   * Uses the same own-then-General search; getValue builds on it and returns null when no config
   * by that name is found.
   */
  public Config getConfig(String name);

  /**
   * Uses the same own-then-General search; in ModuleImpl the pools are built from threadpool
   * entries on first use, and an entry that fails to build is simply absent.
   */
  public ThreadPool getThreadPool(String name);

  /**
   * Uses the same own-then-General search for the smtp entry; null when neither has one.
   */
  public Mailer getMailer();
  
  /**
   * Returns the config value for <b>configName</b> given the config parameter <b>param</b>. Allows convenient config access going directly to the config 
   * as well as ensuring null returns on missing parameters.
   * @param configName
   * @param param
   * @return the value or null
   */
  public String getValue(String configName, String param);

  /**
   * Dynamically loads a datasource based on an existing datasource within the same module
   * @param existingDataSourceName is an existing datasource name
   * @param newDataSourceName is the name of the new datasource to be created
   * @param userName is the user name needed to connect to the newly created datasource
   * @param password is the password needed to connect to the newly created datasource
   */
  public void loadDynamicDataSourceFromExisting(String existingDataSourceName, String newDataSourceName, String userName, String password);

  /**
   * Dynamically loads a datasource within a specific module
   * @param userName is the user name needed to connect to the newly created datasource
   * @param password is the password needed to connect to the newly created datasource
   * @param driver is driver to be used
   * @param url is the connection string used to connect
   * @param sourceName is the newly created data source name
   * @param maxActive is the maximum acive connections
   */
  public void loadDynamicDataSource(String sourceName, String driver, String url, String userName, String password, int maxActive);

  /**
   * Get a connection to a named datasource.
   *
   * @param dsName Name of the datasource
   * @return  a database connection, or null if there is a problem.
   * @throws SQLException when there is a sql problem.
   */
  public Connection getConnection(String dsName)throws SQLException;

    /**
     * Returns the javax.sql.DataSource from the datasource entity name
     * @param dsName
     * @return the DataSource or null
     */
  public DataSource getDataSource(String dsName);

  /**
   * Get a SessionEJB using a named enterprise.
   *
   * @param enterprise the Enterprise name to use for EJB Lookups
   * @param jndiName JNDI name
   * @param homeClass The home class for lookup. Should be xxx.xxxHome
   * @return The Session Remote Object
   * @see com.calravio.base.Ssa#getModule(String)
   */
  public EJBObject getSessionEJB(String enterprise, String jndiName, Class homeClass);

  /**
   * Get a SessionEJB for this module.
   *
   * @param jndiName JNDI name
   * @param homeClass The home class for lookup. Should be xxx.xxxHome
   * @return The Session Remote Object
   */
  public EJBObject getSessionEJB(String jndiName, Class homeClass);

  /**
   *<p>Executes the SQL query and returns the result produced by the handler. The <code>Connection</code> is
   * retrieved from the datasource being used.  NOTE: Using DBUtils you don't get connections directly. </p>
   *
   * @param dsName the datasource entity used to get the connection
   * @param qry The SQL query to execute.
   * @param args Initialize the PreparedStatement's IN parameters with this array.
   * @param rsh The handler that converts the ResultSet.
   *
   * @return The object returned by the handler.
   * @throws SQLException
   * @see org.apache.commons.dbutils.QueryRunner
   * @see #runQuery(String, String, Object [], Class)
   */
  public Object runQuery(String dsName, String qry, Object[] args, ResultSetHandler rsh) throws SQLException;

  /**
   * Executes the SQL query in connection within this class and returns a list of beans representing each row from the ResultSet.
   *
   * @param dsName the datasource entity used to get the connection
   * @param qry The SQL query to execute.
   * @param args Initialize the PreparedStatement's IN parameters with this array.
   * @param cls The class used to initialize beans in the list.
   *
   * @return An List of Objects.
   * @throws SQLException
   * @see org.apache.commons.dbutils.QueryRunner
   * @see org.apache.commons.dbutils.BeanProcessor
   * @see #runQuery(String, String, Object [])
   */
  public List runQuery(String dsName, String qry, Object[] args, Class cls) throws SQLException;

  /**
   * Executes the SQL query using the named datasource entity.
   *
   * @param dsName the datasource entity used to get the connection
   * @param qry The SQL query to execute.
   * @param args Initialize the PreparedStatement's IN parameters with this array.
   *
   * @return An List of Objects.
   * @throws SQLException
   * @see org.apache.commons.dbutils.QueryRunner
   * @see #runQuery(String, String, Object [], Class)
   */
  public List runQuery(String dsName, String qry, Object[] args) throws SQLException;

  /**
   * Executes an update given a qry sql and args and returns the
   * number of rows changed.
   *
   * @param dsName the datasource entity to use to get the connection
   * @param qry a sql query
   * @param args the sql arguments
   * @return the number of rows updated.
   * @throws SQLException
   * @see org.apache.commons.dbutils.QueryRunner
   * @see #executeUpdate(Connection, String, Object[])
   */
  public int executeUpdate(String dsName, String qry, Object[] args) throws SQLException;

  /**
   * Get a ResultSet from the database using the datasource entity
   * @param dsName
   * @param qry
   * @param args
   * @return the ResultSet
   * @throws SQLException
   */
  public ResultSet getResultSet(String dsName, String qry, Object[] args) throws SQLException;

  /**
   * Executes an update on the passed connection
   * @param conn
   * @param qry
   * @param args
   * @return the number of rows updated.
   * @throws SQLException
   */
  public int executeUpdate(Connection conn, String qry, Object[] args) throws SQLException;

}

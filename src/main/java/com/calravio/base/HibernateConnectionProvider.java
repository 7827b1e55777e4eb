/*
 * Lets Hibernate draw its JDBC connections from a named datasource entity of a named module
 * instead of opening its own. Hibernate calls configure first with its properties, then
 * getConnection and closeConnection for each use.
 */
package com.calravio.base;

import com.calravio.SsaAccessImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.connection.ConnectionProvider;

/**
 * This class provides our hibernate.cfg.xml file with our JDBC Connections. 
 * Make sure to set your connection.provider_class property to this class's 
 * full classname.
 */
public class HibernateConnectionProvider implements ConnectionProvider {
  private String  moduleName = null;
  private String  dsName = null;

  public HibernateConnectionProvider() {
    super();
  }

  public void configure(Properties props) throws HibernateException {
    // configure must run before getConnection; until then, and whenever a property is absent, both
    // names are null and are handed to SsaAccessImpl unchecked.
    moduleName = props.getProperty("connection.module");
    dsName = props.getProperty("connection.dsentity");
  } 

  
  /**
   * Get a connection from the pool.
   * @return a connection or null.
   */
  public Connection getConnection() throws SQLException {
    return SsaAccessImpl.getConnection(moduleName,dsName);
  }
    
  /**
   * Return connection to the pool. 
   * @param conn connection to return to the pool
   */                              
  public void closeConnection(Connection conn) throws SQLException {
    if (conn != null) {
      conn.close();
    }
  }

  /**
   * Nothing to release here, because this provider keeps only the two names and never the pool
   * itself.
   */
  public void close() throws HibernateException {
  }

  public boolean supportsAggressiveRelease() {
    return false;
  }

}

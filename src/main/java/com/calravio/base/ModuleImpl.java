/*
 * Implements Module over one module section of the Ssa XML configuration. The constructor only
 * stores the section and resolves the base URL. Configs, datasource entities, thread pools and
 * enterprises are each built into a HashMap by a load method the first time their getter runs, and
 * are then kept for the life of the object. Lookups by name search these maps and, unless this is
 * the General module, retry in the General module. Mistakes found while loading are logged and
 * loading goes on, so a bad entry yields a missing or null-named item rather than an exception.
 */
package com.calravio.base;

import com.calravio.thread.DynamicThreadPoolConfig;
import com.calravio.thread.DynamicThreadPoolConfigFactory;
import com.calravio.thread.ThreadPool;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJBObject;
import javax.sql.DataSource;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.log4j.Logger;

/**
 * This class represents a component of the Ssa, and is loaded from it's own configuration.
 * Each module has it's own set of dataSources, enterprises, configs, and threadpools. Each module
 * also uses the General module's items to supplement it's own.
 *
 * @see Module
 * @see Ssa#GENERAL_MODULE_NAME
 */

public class ModuleImpl implements Module {

  private static final Logger log = Logger.getLogger(ModuleImpl.class);
  /**
   * The module's own configuration subtree; every load method reads indexed child elements from
   * it, and getModuleName reads its name attribute on each call.
   */
  private HierarchicalConfiguration config;
  private HashMap configMap;
  private URL baseURL;

  /**
   * The original XML configuration URL
   * @see #ModuleImpl(HierarchicalConfiguration, Ssa, URL)
   * @see #getConfigUrl() 
   */
  private URL configUrl;

  /**
   * Like configMap, the dsMap, entMap and threadPoolMap fields stay null until their getter first
   * loads them; after that they are reused and never reloaded, though dynamic datasources can
   * still be added to dsMap.
   */
  private HashMap dsMap;
  private HashMap entMap;
  private HashMap threadPoolMap;
  private Ssa ssa;
  private boolean isNotGeneral = false;

  /**
   * Package constructor
   * @param config the Configuration used to load this Module
   * @param ssa the reference to the Ssa object it belongs to.
   * @param configUrl the original XML configuration URL, used for relative file reference resolution.
   */
  ModuleImpl(HierarchicalConfiguration config, Ssa ssa, URL configUrl) {
    this.ssa = ssa;
    this.config = config;
    configMap = null;
    // Computed once from the configured name, before any lookup can run; because General never
    // falls back, a name missing in General ends the search there.
    isNotGeneral = !Ssa.GENERAL_MODULE_NAME.equals(getModuleName());
    this.configUrl = configUrl;
    
    // Relative file references resolve in two steps: baseurl against configUrl, then each entry
    // against baseURL. With configUrl file:/app/ssa.xml and no baseurl, the empty default resolves
    // to file:/app/ssa.xml and a config entry a.xml becomes file:/app/a.xml; with baseurl conf/
    // the same entry becomes file:/app/conf/a.xml.
    String baseUrl=this.config.getString("baseurl","");
    
    try {
      baseURL=new URL(configUrl,baseUrl);
    }
    catch(MalformedURLException e) {
      // On a malformed URL the error is only logged and baseURL stays null, so relative entries
      // cannot resolve later and getRelativeURL returns null for them.
      handleError("Invalid base URL.  Default base URL "+configUrl+", configured base URL: "+baseUrl,e);
    }
  }

  /**
   * Logs at error level and returns without throwing, so every caller carries on with the entry it
   * was checking.
   */
  private void handleError(String message, Throwable e) {
    String errorMessage = "Ssa Configuration problem encountered in module: "+getModuleName()+" " + message;
    log.error(errorMessage, e);
  }
  
  private void loadConfigs() {
	log.info("load Configs enetered");  
    HashMap newMap = new HashMap();

    // getMaxIndex gives the highest index of the repeated element, or -1 when there is none, in
    // which case the loop is skipped and the map stays empty; with three config elements it visits
    // config(0) to config(2).
    for (int i = 0; i <= config.getMaxIndex("config"); i++) {
      String base = "config(" + i + ")";

      // The element's text is a location resolved against baseURL, and it becomes null when
      // invalid.
      URL url=getRelativeURL(config.getString(base));

      Config cfg=ConfigBaseImpl.getInstance(
          this, config.getString(base + "[@name]"),
          config.getString(base + "[@type]"),url);

      String name = cfg.getName();
      log.info("loading config... name = " + name);
      if (name == null) {
        handleError("Found config that has no name in module",null);
      }
      // A duplicate is reported but still put, so the later entry replaces the earlier one; a null
      // name is stored under the null key, which HashMap allows.
      if (newMap.containsKey(name)) {
        handleError("Duplicate config name found: " + name,null);
      }
      newMap.put(name, cfg);
    }
    // The map is assigned only after the loop completes, so if a load throws midway configMap
    // stays null and the next getter call retries the whole load.
    configMap = newMap;
  }

  private void loadDataSources() {
    HashMap newMap = new HashMap();
    for (int i = 0; i <= config.getMaxIndex("datasource"); i++) {
      String base = "datasource(" + i + ")";

      // The whole indexed datasource element, as a configuration of its own, is handed to
      // DataSourceEntBaseImpl.getInstance to build the entity.
      HierarchicalConfiguration dscfg = (HierarchicalConfiguration) config.subset(base);

      DataSourceEntity ssads=DataSourceEntBaseImpl.getInstance(dscfg);

      String name = ssads.getName();
      if (name == null) {
        handleError("Found datasource that has no name in module",null);
      }
      if (newMap.containsKey(name)) {
        handleError("Duplicate datasource name found: " + name,null);
      }
      newMap.put(name, ssads);
    }

    dsMap = newMap;
  }

  private void loadThreadPools() {
    HashMap newMap = new HashMap();
    for (int i = 0; i <= config.getMaxIndex("threadpool"); i++) {
      String base = "threadpool(" + i + ")";

      String name = config.getString(base + "[@name]");
      log.info("loading threadpool... name = " + name);
      
      DynamicThreadPoolConfig poolConf = DynamicThreadPoolConfigFactory.create();
      // getInt throws when a setting is missing or not a number, and any exception skips this pool
      // after logging it, so getThreadPool later finds nothing here for that name and tries
      // General.
      try
      {
        poolConf.setMaxPoolDestroy(config.getInt(base + ".maxPoolDestroy"));
        poolConf.setMaxRequest(config.getInt(base + ".maxRequest"));
        poolConf.setMaxSize(config.getInt(base + ".maxSize"));
        poolConf.setMinSize(config.getInt(base + ".minSize"));
        poolConf.setPoolTimer(config.getInt(base + ".poolTimer"));
        poolConf.setThreadWaiting(config.getInt(base + ".threadWaiting"));
        ThreadPool pool = new ThreadPool(poolConf);
        
        // Pool names are not checked for null or duplicates; a later pool with the same name
        // replaces the earlier one.
        newMap.put(name,pool);
      }
      catch (Exception x)
      {
    	  handleError("Invalid threadpool settings for " + name, x);
      }      
   }
    threadPoolMap = newMap;
  }

  private void loadEnterprises() {
    HashMap newMap = new HashMap();
    for (int i = 0 ; i <= config.getMaxIndex("enterprise"); i++) {
      String base = "enterprise(" + i + ")";
      String name = config.getString(base + "[@name]");
      // No name check here either: a missing child element becomes a null field, and a repeated
      // name replaces the earlier Enterprise in the map.
      Enterprise ent = new Enterprise(
          name,
          config.getString(base + ".provider"),
          config.getString(base + ".user"),
          config.getString(base + ".password"),
          config.getString(base + ".factory"),
          config.getString(base + ".jndi-name")
      );
      newMap.put(name, ent);
    }
    entMap = newMap;
  }

  /**
   * Find the URL matching the url passed relative to the baseURL
   * @param url
   * @return the resolved URL or null if invalid
   */
  private URL getRelativeURL(String url) {
    URL newUrl=null;
    try {
      // The two-argument URL constructor keeps an absolute url as it is and resolves a relative
      // one against the base, so base file:/app/conf/ with x.xml gives file:/app/conf/x.xml.
      newUrl=new URL(getBaseURL(),url);
    }
    catch(MalformedURLException e) {
      handleError("Found config entry with invalid URL: " + url,e);
    }
    return(newUrl);
  }

  private HashMap getConfigMap() {
    // Loads on the first call and caches the result; the same pattern backs the three getters
    // below.
    if ( configMap==null) {
      loadConfigs();
    }
    return configMap;
  }

  private HashMap getThreadPoolMap() {
    if (threadPoolMap == null) {
      loadThreadPools();
    }
    return threadPoolMap;
  }

  private HashMap getDataSourceMap() {
    if (dsMap == null) {
      loadDataSources();
    }
    return dsMap;
  }


  private HashMap getEnterpriseMap() {
    if (entMap == null) {
      loadEnterprises();
    }
    return entMap;
  }

  /**
   * Gets the base URL, which is the configured <b>baseurl</b> entry resolved
   * against the configuration URL this module was loaded from.
   * @return The baseURL of this module.
   */
  public URL getBaseURL() {
    return baseURL;
  }
  
  /**
   * Gets the original configuration URL
   * @return The URL used to load the XML configuration that defined this module.
   */
  public URL getConfigUrl() {
    return configUrl;
  }

  /**
   * Dynamically loads a datasource based on an existing datasource within the same module
   * @param existingDataSourceName
   * @param newDataSourceName
   * @param userName
   * @param password
   */
  public void loadDynamicDataSourceFromExisting(String existingDataSourceName, String newDataSourceName, String userName, String password) {
    // Only this module's own map is searched, not General, and the entry must be a
    // DataSourceEntSimpleImpl, else the error is logged and nothing is loaded. Its driver, URL and
    // maxActive are copied to the new datasource, and only the name and credentials come from the
    // arguments.
    DataSourceEntity dse=((DataSourceEntity) getDataSourceMap().get(existingDataSourceName));
    DataSourceEntSimpleImpl dsSimp=null;
    if (dse instanceof DataSourceEntSimpleImpl) {
      dsSimp=(DataSourceEntSimpleImpl) dse;
    } else {
      handleError("Found no simple datasource to load from named: " + existingDataSourceName,null);
      return;
    }
    loadDynamicDataSource(newDataSourceName,dsSimp.getDriver(),dsSimp.getUrl(),userName,password,dsSimp.getMaxActive());
  }

  /**
   * Dynamically loads a datasource within a specific module
   * @param driver
   * @param url
   * @param sourceName
   */
  public void loadDynamicDataSource(String sourceName, String driver ,String url, String userName, String password,int maxActive) {
    DataSourceEntSimpleImpl ds = new DataSourceEntSimpleImpl(sourceName,driver,url,userName,password,maxActive,false);
    // Going through the getter first loads the configured datasources, so the dynamic one joins
    // the full map rather than being lost when the map loads later; an existing entry with the
    // same name is overwritten.
    getDataSourceMap().put(sourceName,ds);
  }

  /**
   * Gets an array of the dataSourceEntities in this module, a collection of connection mechanisms.
   * @return An array or an empty array, never null.
   * @see #getDataSourceEntity(String)
   */
  public DataSourceEntity [] getAllDataSourcesEntities() {
    Collection c = getDataSourceMap().values();
    // Holds only this module's own entities; those of General are not merged in.
    return (DataSourceEntity[]) c.toArray(new DataSourceEntity[c.size()]);
  }

  /**
   * Gets a specific dataSourceEntity with the specified name, first
   * from this module, and if not found then from the General module.
   *
   * @param name the name of the dataSourceEntity
   * @return The dataSourceEntity or null if not found
   */
  public DataSourceEntity getDataSourceEntity(String name) {
     DataSourceEntity dse=(DataSourceEntity)getDataSourceMap().get(name);
     if(dse==null && isNotGeneral)
       dse =ssa.getGeneralModule().getDataSourceEntity(name);
     return(dse);
  }

  /**
   * Gets an array of all the configured enterprises.
   * @return an array of Enterprise objects, or an empty array.
   */
  public Enterprise [] getAllEnterprises() {
    Collection c = getEnterpriseMap().values();
    return (Enterprise[]) c.toArray(new Enterprise[c.size()]);
  }

  /**
   * Gets a specific enterprise with the specified name, first
   * from this module, and if not found then from the General module.
   *
   * @param name the name of the enterprise
   * @return The enterprise or null if not found
   */
  public Enterprise getEnterprise(String name) {
    Enterprise ent=(Enterprise)getEnterpriseMap().get(name);
    if(ent==null && isNotGeneral)
      ent=ssa.getGeneralModule().getEnterprise(name);
    return(ent);
  }

  /**
   * Gets a threadpool with the specified name, first
   * from this module, and if not found then from the General module.
   *
   * @param name the name of the threadpool
   * @return The ThreadPool or null if not found
   */
  public ThreadPool getThreadPool(String name) {
    ThreadPool pool=(ThreadPool)getThreadPoolMap().get(name);
    if(pool==null && isNotGeneral) {
      pool=ssa.getGeneralModule().getThreadPool(name);
    }
    return(pool);
  }

  /**
   * Gets a Mailer for the smtp host of this module, and if none is configured
   * then the General module's.
   *
   * @return The Mailer or null if no smtp host is configured
   */
  public Mailer getMailer() {
    String smtp=config.getString("smtp");
    if(smtp!=null)
      return new Mailer(smtp);
    if(isNotGeneral)
      return ssa.getGeneralModule().getMailer();
    return(null);
  }

  /**
   * Gets all the configurations.
   * @return an array of Config objects or an empty array.
   */
  public Config [] getAllConfigs() {
    Collection c = getConfigMap().values();
    return (Config[]) c.toArray(new Config[c.size()]);
  }

  /**
   * Gets a specific configuration with the specified name, first
   * from this module, and if not found then from the General module.
   *
   * @param name the name of the configuration
   * @return The configuration or null if not found
   */
  public Config getConfig(String name) {
    Config conf=(Config)getConfigMap().get(name);
    if(conf==null && isNotGeneral)
      conf=ssa.getGeneralModule().getConfig(name);
    return(conf);
  }

  /**
   * Returns the config value for <b>configName</b> given the config parameter <b>param</b>. Allows convenient config access going directly to the config 
   * as well as ensuring null returns on missing parameters.
   * @param configName
   * @param param
   * @return the value or null
   */
  public String getValue(String configName, String param) {
    String answer=null;
    Config cfg=getConfig(configName);
    if (cfg!=null) {
      answer=cfg.getValue(param);
    }
    return answer;
  }

  /**
   * Returns the name of this module from the configuration.
   * @return The module name.
   */
  public String getModuleName() {
    return config.getString("[@name]");
  }

  /**
   * Get a simple string description of this module.
   * @return A brief description of this object
   */
  public String toString() {
    return "ModuleImpl Name: " + getModuleName();
  }

  /**
   * Get a connection to a named datasource within this module.
   *
   * @param dsName Name of the datasource
   * @return  a database connection, or null if there is a problem.
   * @throws SQLException when there is a sql problem.
   */
  public Connection getConnection(String dsName) throws SQLException {
    DataSource ds=getDataSource(dsName);
    // Null means no entity by that name exists in this module or in General; otherwise the
    // entity's DataSource supplies the connection, and the caller must close it.
    if(ds!=null)
      return ds.getConnection();
    return(null);
  }

  /**
   * Returns the javax.sql.DataSource from the datasource entity name
   * @param dsName
   * @return the DataSource or null
   */
  public DataSource getDataSource(String dsName) {
    DataSourceEntity dse=getDataSourceEntity(dsName);
    if(dse!=null)
	  return dse.getDataSource();
    return(null);
  }
  
  

  public EJBObject getSessionEJB(String enterprise, String jndiName, Class homeClass) {
    // getEnterprise returns null for an unknown name, so the enterprise must exist here or in
    // General before this call.
    return(getEnterprise(enterprise).getSessionEJB(jndiName,homeClass));
  }

  public EJBObject getSessionEJB(String jndiName, Class homeClass){
    // The module name doubles as the enterprise name.
    return(getSessionEJB(getModuleName(),jndiName,homeClass));
  }

  public Object runQuery(String dsName, String qry, Object[] args, ResultSetHandler rsh) throws SQLException {
    // These shortcuts look up the entity with the General fallback and delegate to it, so dsName
    // must resolve.
    return(getDataSourceEntity(dsName).runQuery(qry,args,rsh));
  }

  public List runQuery(String dsName, String qry, Object[] args, Class clazz) throws SQLException {
    return(getDataSourceEntity(dsName).runQuery(qry,args,clazz));
  }

  public List runQuery(String dsName, String qry, Object[] args) throws SQLException {
    return(getDataSourceEntity(dsName).runQuery(qry,args));
  }

  public int executeUpdate(String dsName, String qry, Object[] args) throws SQLException {
    return(getDataSourceEntity(dsName).executeUpdate(qry,args));
  }
  
  public int executeUpdate(Connection conn, String qry, Object[] args) throws SQLException  {
    // A QueryRunner built without a DataSource uses the caller's connection and leaves it open, so
    // committing and closing stay with the caller.
    QueryRunner runner = new QueryRunner();
    return runner.update(conn, qry, args);
  }
  
  public ResultSet getResultSet(String dsName, String qry, Object[] params) throws SQLException{
    return(getDataSourceEntity(dsName).getResultSet(qry, params));
  }

}

package com.calravio.base;

import com.calravio.misc.EmptyRunner;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Base class for implementation of DataSourceEntity
 */
public abstract class DataSourceEntBaseImpl implements DataSourceEntity {
    
    protected DataSourceEntBaseImpl(String name) {
        this.name = name;
    } 
    
    public abstract DataSource getDataSource();
	
	public String getName() {
	    return name;
	}
    
    public String toString() {
        // fields holding credentials are left out
        return new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE) {
            protected boolean accept(Field f) {
                return super.accept(f) &&
                    !f.getName().equals("password") &&
                    !f.getName().equals("ctxHash");
            }
        }.toString();
    }
    
    /**
     * Read in the specified data source from the xml config and return correct implementation of DataSourceEntity.
     * 
     * For example, the following xml would return a DataSourceEntSimpleImpl
     * 
     * <pre>
     * &lt;ds name="default"&gt;
     *      &lt;simple-ds&gt;
     *          &lt;driver&gt;org.gjt.mm.mysql.Driver&lt;/driver&gt;
     *          &lt;url&gt;jdbc:mysql://db.example:3306/ant&lt;/url&gt;
     *          &lt;user&gt;dbuser&lt;/user&gt;
     *          &lt;password&gt;PASSWORD&lt;/password&gt;
     *          &lt;max-active&gt;5&lt;/max-active&gt;
     *          &lt;crypto&gt;false&lt;/crypto&gt;
     *      &lt;/simple-ds&gt;
     * &lt;/ds&gt;
     * </pre>
     * 
     * @param hc XML Configuration for a DataSource
     * @return an implementation of the DataSourceEntity interface configured from the specified XML
     */
    public static final DataSourceEntity getInstance(HierarchicalConfiguration hc) {
        DataSourceEntity ssads = null;
        if (hc.containsKey("simple-ds.driver")) {
            ssads = new DataSourceEntSimpleImpl(
                    hc.getString("[@name]"),
                    hc.getString("simple-ds.driver"),
                    hc.getString("simple-ds.url"),
                    hc.getString("simple-ds.user"),
                    hc.getString("simple-ds.password"),
                    hc.getInt("simple-ds.max-active"),
                    hc.getBoolean("simple-ds.crypto"));
        } 
        
        if (hc.containsKey("appserv-ds.jndi-name")) {
            ssads = new DataSourceEntAppservImpl(
                    hc.getString("[@name]"),
                    hc.getString("appserv-ds.user"),
                    hc.getString("appserv-ds.password"),
                    hc.getString("appserv-ds.jndi-name"));
        }
        return ssads;
    }
    
	/* (non-Javadoc)
	 * @see com.calravio.base.DataSourceEntity#runQuery(java.lang.String, java.lang.Object[], org.apache.commons.dbutils.ResultSetHandler)
	 */
	public Object runQuery(String qry, Object[] params, ResultSetHandler rsh) throws SQLException {
	    QueryRunner run = new QueryRunner(getDataSource());
	    return run.query(qry, params, rsh);
	}
	
	/* (non-Javadoc)
	 * @see com.calravio.base.DataSourceEntity#runQuery(java.lang.String, java.lang.Object[], java.lang.Class)
	 */
	public List runQuery(String qry, Object[] params, Class clazz) throws SQLException {
	    return (List)runQuery(qry, params, new BeanListHandler(clazz));
	}
	
	/* (non-Javadoc)
	 * @see com.calravio.base.DataSourceEntity#runQuery(java.lang.String, java.lang.Object[])
	 */
	public List runQuery(String qry, Object[] params) throws SQLException {
		return (List)runQuery(qry, params, new MapListHandler());
	}
	
	/**
	 * @see com.calravio.base.DataSourceEntity#executeUpdate(java.lang.String, java.lang.Object[])
	 */
	public int executeUpdate(String query, Object[] params) throws SQLException {
	    QueryRunner run = new QueryRunner(getDataSource());
	    return run.update(query, params);
	}
	
	/**
	 * @see com.calravio.base.DataSourceEntity#getResultSet(java.lang.String, java.lang.Object[])
	 */
	public ResultSet getResultSet(String qry, Object[] params) throws SQLException {
		EmptyRunner run = new EmptyRunner(getDataSource());
		return run.runQuery(qry, params);
	}

	
	private String name;
}

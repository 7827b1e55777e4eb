package com.calravio.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * This interface defines the methods associated with an Ant dataSource. A Module 
 * references each of the dataSources in an ssa xml file using a collection of
 * DataSourceEntity instances. Each of these dataSources is accessible via its
 * entity instance, which also holds the name.
 */
public interface DataSourceEntity {
	/**
	 * @return this is name of DataSourceEntity
	 */
	public abstract String getName();
	
	/**
	 * @return javax.sql.DataSource object this entity ref
	 */
	public abstract DataSource getDataSource();
	
	/**
	 * Utility method for returning the result of the specified query with the specified args.
	 * 
	 * @param qry the query to execute
	 * @param args arguments to the query
	 * @param rsh ResultSetHandler implementation to use to build result
	 * @return result of query based on the specified rsh
	 * @throws SQLException
	 */
	public Object runQuery(String qry, Object[] args, ResultSetHandler rsh) throws SQLException;

	/**
	 * Utility method for returning the result of the specified query with the specified args using the BeanListHandler
	 * to convert to the specified java Bean class.  Note that the return of this will be a List backed by beanClass.
	 * 
	 * @param qry the query to execute
	 * @param args arguments to the query
	 * @param beanClass java bean that will be created for each row of the specified query
	 * @return result as List backed by beanClass
	 * @throws SQLException
	 */
	public List runQuery(String qry, Object[] args, Class beanClass) throws SQLException;
	
	/**
	 * Utility method for returning the result of the specified query with the specified args.  Note that
	 * the return of this will be a List of Map objects. In this case, the Map's will have a key of type String
	 * and values will be of type Object.
	 * 
	 * @param qry the query to execute
	 * @param args arguments to the query
	 * @return result as List of Map objects
	 * @throws SQLException
	 */
	public List runQuery(String qry, Object[] args) throws SQLException;
	
	/**
	 * Utility method for returning the int result of the specified query with the specified args.
	 * 
	 * @param query the query to execute
	 * @param args arguments to the query
	 * @return number of rows affected by execute
	 * @throws SQLException
	 */
	public int executeUpdate(String query, Object[] args) throws SQLException;
	
	/**
	 * Runs the specified query and returns its ResultSet.
	 * 
	 * @param qry the query to execute
	 * @param args arguments to the query
	 * @return the ResultSet of the query
	 * @throws SQLException
	 */
	public ResultSet getResultSet(String qry, Object[] args) throws SQLException;

}

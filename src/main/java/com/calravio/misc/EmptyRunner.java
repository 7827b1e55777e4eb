/*
 * Runs a parameterized query through QueryRunner's helpers and returns the open ResultSet, keeping
 * the connection, statement and result set in fields so the caller can read rows and then call
 * close(). Call close() before the next runQuery, because each call replaces all three fields.
 */
package com.calravio.misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

/**
 * A subclass of DB Utility's QueryRunner which doesn't close stuff automatically.
 */
public class EmptyRunner extends QueryRunner {

    Connection conn;
    
    PreparedStatement stmt;
    
    ResultSet rs;
    
    public EmptyRunner(DataSource ds){
        super(ds);
    }
    
    public ResultSet runQuery(String sql, Object[] params) throws SQLException {

            conn = this.prepareConnection();
            stmt = this.prepareStatement(conn, sql);
            this.fillStatement(stmt, params);

            rs = stmt.executeQuery();
            return rs;
    }
    
    /**
     * Each resource is closed in its own try block, so a failure on one still lets the others be
     * attempted.
     */
    public void close(){
    	try {
    		close(conn);
    	}
    	catch (Exception x){
    		x.printStackTrace();
    	}

    	try{
    		close(stmt);
    	}catch(Exception x){
    		x.printStackTrace();
    	}
    	
    	try{
    		close(rs);
    	}catch(Exception x){
    		x.printStackTrace();
    	}
    	
    }
    
}

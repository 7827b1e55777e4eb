/*
 * Looks up a DataSource in JNDI under a configured name, optionally passing a user and password to
 * the naming context. The constructor turns non-empty credentials into context environment entries
 * once. Each getDataSource call then builds a new InitialContext from those entries and returns
 * null, after logging, if the lookup fails.
 */
package com.calravio.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * DataSourceEntity implementation that retrieves a DataSource from the application server
 * with the specified jndi name, username and password.
 */
public class DataSourceEntAppservImpl extends DataSourceEntBaseImpl {
    
    public DataSourceEntAppservImpl(
        String dsName,
        String user,
        String password,
        String jndiName) {
        super(dsName);
        this.user = user;
        this.password = password;
        this.jndiName = jndiName;
        ctxHash = new Hashtable();
        
        // setup for jndi initial context
        String value = getUser();
        // A null or empty user adds no principal entry, so the naming context keeps its own
        // default for it.
        if (value != null && value.length() > 0) {
            ctxHash.put(
                Context.SECURITY_PRINCIPAL,
                value);
        }
        
        value = getPassword();
        if (value != null && value.length() > 0) {
            ctxHash.put(
                Context.SECURITY_CREDENTIALS,
                value);
        }
    }

    public String getJndiName() {
        return jndiName;
    }
    
    public String getPassword() {
        return password;
    }
    
    public String getUser() {
        return user;
    }
    
    private InitialContext getInitialContext() throws NamingException {
        InitialContext ctx;
        // With no credentials the no-argument constructor is used, so the runtime's naming
        // settings apply unchanged.
        if (ctxHash.isEmpty()) {
            ctx = new InitialContext();
        } else {
            ctx = new InitialContext(ctxHash);
        }
        return ctx;
    }
    
    public DataSource getDataSource() {
        DataSource dataSource = null;
        try {
            // Nothing is cached, so every call does a fresh lookup. Any exception, including a
            // failed cast, leaves the result null.
            dataSource = (DataSource)getInitialContext().lookup(getJndiName());
        } catch (Exception x) {
            // The inherited toString skips the password and ctxHash fields, which keeps
            // credentials out of this log message.
            String message = "Could not get Appserv Datasource. " + toString();
            log.error(message, x);
        }
        return dataSource;
    }

    /*
     * 
     * private members
     * 
     */
    private static final Logger log = Logger.getLogger(DataSourceEntAppservImpl.class);
    
    private String user; 
    private String password; 
    private String jndiName;
    private String dateFormat;
    private Hashtable ctxHash;
}

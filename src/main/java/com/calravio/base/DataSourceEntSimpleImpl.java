package com.calravio.base;

import com.calravio.crypto.PowerLockScrambler;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Straight implementation of DataSourceEntity that stores username, password, date-format, etc. 
 */
public class DataSourceEntSimpleImpl extends DataSourceEntBaseImpl {
    
    /**
     * @param dsName
     * @param driver
     * @param url
     * @param user
     * @param password
     * @param maxActive
     * @param crypto indicates whether passwords are encrypted
     */
    public DataSourceEntSimpleImpl(
        String dsName,
        String driver,
        String url,
        String user,
        String password,
        int maxActive, 
        boolean crypto) {
        super(dsName);
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        this.maxActive = maxActive;
        this.crypto = crypto;
        
        // if crypto, then password is a scrambled string
        if (this.crypto) {
            this.password = PowerLockScrambler.descramble(this.password);
        }
    }

    public String getDriver() {
        return driver;
    }
    
    public int getMaxActive() {
        return maxActive;
    }
    
    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }
    
    public String getUser() {
        return user;
    }

	public String getDateFormat() {
		return dateFormat;
	}
	
	public synchronized DataSource getDataSource() {
		if (ds == null) {
			setupDataSource();
		}
		return ds;
	}

	private void setupDataSource() {
		// load the driver
		try {
			Class.forName(getDriver());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		//
		// First, we'll create the object pool that will hold
		// the Connections, limited to maxActive.
		//
        ObjectPool connectionPool =
            new GenericObjectPool(null, getMaxActive());

		//
		// Now we'll need a ConnectionFactory that the pool
		// will use to connect to the actual Driver and Database.  
		// We'll use the driver manager with the configured url, user and password.
		//
		ConnectionFactory connectionFactory =
			new DriverManagerConnectionFactory(
				getUrl(),
				getUser(),
				getPassword());

		//
		// Next we'll create the PoolableConnectionFactory.  
		// This also registers itself as the factory of the pool.
		//
		PoolableConnectionFactory poolableConnectionFactory =
				new PoolableConnectionFactory(
					connectionFactory,
					connectionPool,
					null,
					null,
					false,
					true);

		//
		// Now we'll create DataSource using the Pool.
		//
		ds = new PoolingDataSource(connectionPool);
	}

	/*
	 * 
	 * private members and constants
	 * 
	 */
	private DataSource ds = null;
	private String driver;
	private String url; 
	private String user; 
	private String password; 
	private int maxActive;
	private boolean crypto;
	private String dateFormat;
}

/*
 * Wraps one JDBC connection as a manually committed transaction, registers it under a generated
 * name in a shared static map, and unregisters it once commit or rollback closes the connection.
 * Callers run parameterized updates through executeUpdate, which binds DBValue arrays via prepare
 * according to each value's Types code. A busy flag, set by getIdleTransaction or setToBusy and
 * cleared by setToIdle, lets callers lease registered transactions. The map and the id counter are
 * guarded by the class lock, which the static synchronized accessors also take.
 */
package com.calravio.jdbc;

import com.calravio.SsaException;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DatabaseTransaction {
	
	private static Logger log = Logger.getLogger(DatabaseTransaction.class);
	private Connection conn;
	private DataSource ds;
	private String name;
	private boolean isFinished;
	/**
	 * Volatile so a busy or idle flag written by one thread is seen by isBusy and the idle scan in
	 * others.
	 */
	private volatile boolean isBusy;
	
	private static int transactionSequence = 0;
	/**
	 * Registry of unfinished transactions keyed by generated name; the constructor adds each one,
	 * and commit or rollback removes it.
	 */
	public static HashMap tMap = new HashMap(); 

	
	public DatabaseTransaction(Connection conn, DataSource ds) throws SsaException {
		this.conn = conn;
		this.ds = ds;
		try {
			// Auto-commit is turned off so updates wait for commit or rollback; a failure here
			// aborts construction before the transaction is registered.
			if (conn.getAutoCommit())
				conn.setAutoCommit(false);
		} catch (SQLException x) {
			throw new SsaException("Could not instantiate a transaction", x);
		}
		
		// Names run "1_dbTransaction", "2_dbTransaction" and so on; taking the class lock keeps
		// registration from interleaving with lookups and scans.
		synchronized (DatabaseTransaction.class) {
			if (tMap == null) tMap = new HashMap();
			
			name = getNextId() + "_dbTransaction";
			tMap.put(name, this);
		}
		
		isFinished = false;
		isBusy = false;
	}
	
	private static int getNextId() {
		int i = 0;
		synchronized (DatabaseTransaction.class) {
			// Pre-increment, so the first id is 1; being an int, the counter wraps to negative
			// after Integer.MAX_VALUE transactions.
			i = ++transactionSequence;
		}
		return i;
	}
	
	/**
	 * Returns the name of the transaction.
	 * @return String
	 */
	public String getName() {
		
		return name;
	}
	
	public void commit() throws SsaException {
		
		try {
			
			getConnection().commit();			
		} catch (Exception x) {
			
			log.error("DatabaseTransaction::commit failed!!!", x);
			throw new SsaException("Unable to commit transaction: " + x.getLocalizedMessage());
		} finally {
			          
			// Runs whether or not commit succeeded, so the connection is closed and the name
			// removed either way, and only then does the caller get the SsaException.
			try	{
		        conn.close();
		        ds = null;
		        
		        isFinished = true;
		        synchronized (DatabaseTransaction.class) {
		        	tMap.remove(name);
		        }
			} catch (Exception x) {
				log.error("DatabaseTransaction::could not return connection to pool!!!", x);
			}
		}
	}
	
	public boolean isFinished() {
		
		return isFinished;
	}
	
	/**
	 * Mirrors commit: the connection is closed and the name unregistered even when rollback
	 * throws.
	 */
	public void rollback() throws SsaException {
		
		try {
			getConnection().rollback();
			
		} catch (Exception x) {
			
			log.error("DatabaseTransaction::rollback failed!!!", x);
			throw new SsaException("Unable to rollback transaction: " + x.getLocalizedMessage());
		} finally {
			          
			try	{
		        conn.close();
		        ds = null;
		        
		        isFinished = true;
		        synchronized (DatabaseTransaction.class) {
		        	tMap.remove(name);
		        }
			} catch (Exception x) {
				log.error("DatabaseTransaction::could not return connection to pool!!!", x);
			}
		}
	} 
	
	public static synchronized DatabaseTransaction getTransactionByName(String name) {
		return (DatabaseTransaction)tMap.get(name);
	}
	
	public static synchronized int getNumberOfActiveTransactios() {
		return tMap != null ? tMap.size() :0;
	}
	
	public static DatabaseTransaction getIdleTransaction() {
		  
		  DatabaseTransaction trans = null;
		  // the idle transaction found is marked busy before another caller can find it
		  synchronized (DatabaseTransaction.class) {
			  Set set = tMap.keySet();
			  Iterator iter = set.iterator();	
		  
			  while (iter.hasNext())	{				    	 
			  
				  String name = (String)iter.next();
			  
				  DatabaseTransaction testMe = (DatabaseTransaction)tMap.get(name);
				  // A later idle entry overwrites an earlier one, so the pick is the last idle
				  // transaction in HashMap iteration order, which is unspecified.
				  if(!testMe.isBusy) {
					  trans = testMe;
				  }
			  } 	
			  if (trans != null) {
				  trans.isBusy = true;
			  }
		  }
		  
		  if (trans == null) {
				
				log.info("[getIdleTransaction]::all transactions are busy... going to sleep for 2 seconds and try again.");
				// With none idle it sleeps two seconds and recurses, so it keeps waiting; an
				// interrupted sleep ends the wait and null is returned.
				try {
					Thread.sleep(2000L);
					trans = getIdleTransaction();
				} catch (Exception x) { 
					x.printStackTrace();
				}			
		  } 
		  
		  return trans;
	}

	
	/**
	 * Returns the connection owned by this transaction
	 */
	public Connection getConnection() throws SsaException {
		
		if (conn == null) {

			throw new SsaException("DatabaseTransaction does not have connection");
		}
		
		return conn;
	}
	
	public void setToBusy() {
		isBusy = true;
	}
	public boolean isBusy() {
		return isBusy;
	}
	public void setToIdle() {
		isBusy = false;
	}	
	
	public int executeUpdate(String update, DBValue[] list) throws SsaException	{
		
		// This text is built only for the error message; each DBValue prints as
		// [type:value:column].
		String parms = "";
		
		for (int i = 0; i < list.length; i++) {
			
			parms = parms + list[i] + " ";
		}					
		
		PreparedStatement stmt = null;
		int count = 0;
		int retry = 2;
		
		// Try the update up to twice; a second failure is thrown
		while (retry > 0) {
			
			try	{

				// A fresh statement is prepared on each attempt, and the finally block closes it
				// after every pass.
				stmt = conn.prepareStatement(update);
				prepare(stmt, list);
				count = stmt.executeUpdate();
				retry = 0;

			}	catch (Exception e) {
				
				// Example: a first failure drops retry from 2 to 1 and loops; a second drops it to
				// 0 and throws, carrying only the message of that second exception.
				retry--;
				if (retry == 0) {
					throw new SsaException("Unable to execute update: " + update + " values: " + parms + e.getLocalizedMessage());
				}
				
			} finally {
			
				try	{
					
					if (stmt != null)	stmt.close();
					
				} catch (Exception ex) {
					
					ex.printStackTrace();
				}
				
			}
		}
		
		return count;
	}
	
	/**
	 * Binds list[i] to placeholder i+1 because JDBC parameters are 1-based; a null value becomes
	 * SQL NULL of its declared type, and other values are cast to the class their type code
	 * implies, so a mismatch throws ClassCastException, which executeUpdate's retry catches.
	 */
	private void prepare(PreparedStatement stmt, DBValue[] list) throws SQLException	{
		
		for (int i = 0; i < list.length; i++) {
			
			DBValue dbVal = list[i];
			Object value = dbVal.getValue();
			int type = dbVal.getType();
			
			if (value == null) {
				
				stmt.setNull(i+1, type);
				
			} else if (type == java.sql.Types.VARCHAR) {
				
				stmt.setString(i+1, (String)value);
				
			} else if (type == java.sql.Types.TIMESTAMP)	{
				
				stmt.setTimestamp(i+1, (Timestamp)value);
				
			} else if (type == java.sql.Types.DOUBLE)	{
				
				stmt.setDouble(i+1, ((Double)value).doubleValue());
				
			} else if (type == java.sql.Types.INTEGER) {
				
				stmt.setInt(i+1, ((Integer)value).intValue());
				
			} else if (type == java.sql.Types.DECIMAL) {
				
				// DECIMAL is the code DBLong uses, so the value is bound as a long.
				stmt.setLong(i+1, ((Long)value).longValue());
				
			} else if (type == java.sql.Types.LONGVARCHAR) {
				
				String strVal = (String)value;
				
				// The text is passed as a character stream whose length is its count of chars.
				stmt.setCharacterStream(i+1, new StringReader(strVal), strVal.length());
				
			} else {
				
				// Any other type code falls back to setObject, leaving the SQL mapping to the
				// driver.
				stmt.setObject(i+1, value);
			}
		}
	}
}

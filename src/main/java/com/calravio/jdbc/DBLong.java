/*
 * Wraps a long as a DBValue tagged DECIMAL, which DatabaseTransaction.prepare binds with setLong;
 * the empty form holds null.
 */
package com.calravio.jdbc;

public class DBLong extends DBValue {

	private static final long serialVersionUID = 962461259513656525L;

	public DBLong() {

		super(java.sql.Types.DECIMAL, null, null);
	}

	public DBLong(long value) {

		super(java.sql.Types.DECIMAL, new Long(value), null);
	}

	public DBLong(Long value) {

		super(java.sql.Types.DECIMAL, value, null);
	}
}

/*
 * Wraps a double as a DOUBLE-typed DBValue with no column name; the primitive form boxes it, the
 * empty form holds null.
 */
package com.calravio.jdbc;

public class DBDouble extends DBValue {

	private static final long serialVersionUID = 442623695875211512L;

	public DBDouble() {

		super(java.sql.Types.DOUBLE, null, null);
	}

	public DBDouble(double value) {

		super(java.sql.Types.DOUBLE, new Double(value), null);
	}

	public DBDouble(Double value) {

		super(java.sql.Types.DOUBLE, value, null);
	}
}

/*
 * Wraps an int as an INTEGER-typed DBValue with no column name; the empty constructor holds null,
 * which prepare binds with setNull.
 */
package com.calravio.jdbc;

public class DBInteger extends DBValue {

	private static final long serialVersionUID = 555231236598756245L;

	public DBInteger() {

		super(java.sql.Types.INTEGER, null, null);
	}

	public DBInteger(int value) {

		super(java.sql.Types.INTEGER, new Integer(value), null);
	}

	public DBInteger(Integer value) {

		super(java.sql.Types.INTEGER, value, null);
	}
}

/*
 * Wraps a String as a VARCHAR DBValue with no column name.
 */
package com.calravio.jdbc;

public class DBString extends DBValue {

	private static final long serialVersionUID = 741635924659586542L;

	public DBString(String value) {

		super(java.sql.Types.VARCHAR, value, null);
	}
}

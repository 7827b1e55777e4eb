/*
 * Wraps a String as a LONGVARCHAR DBValue, later bound as a character stream.
 */
package com.calravio.jdbc;

public class DBLongVarchar extends DBValue {

	public DBLongVarchar() {

		super(java.sql.Types.LONGVARCHAR, null, null);
	}

	public DBLongVarchar(String value) {

		super(java.sql.Types.LONGVARCHAR, value, null);
	}
}

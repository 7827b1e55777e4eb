/*
 * Wraps a Timestamp as a TIMESTAMP-typed DBValue with no column name; the empty constructor holds
 * null.
 */
package com.calravio.jdbc;

import java.sql.Timestamp;

public class DBDate extends DBValue {

	private static final long serialVersionUID = 125632569565254848L;

	public DBDate() {

		super(java.sql.Types.TIMESTAMP, null, null);
	}

	public DBDate(Timestamp value) {

		super(java.sql.Types.TIMESTAMP, value, null);
	}
}

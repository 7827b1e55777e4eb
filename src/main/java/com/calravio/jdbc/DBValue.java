/*
 * Holds a java.sql.Types code, a value and an optional column name, all set once by the
 * constructor; the type code, not the value's class, decides how DatabaseTransaction.prepare binds
 * it.
 */
package com.calravio.jdbc;

import java.io.Serializable;

public class DBValue implements Serializable {

	private static final long serialVersionUID = 496236957465958213L;

	private int type;
	private Object value;
	private String columnName;

	public DBValue(int type, Object value, String columnName) {

		this.type = type;
		this.value = value;
		this.columnName = columnName;
	}

	public String getString() {

		// A null value stays null here rather than becoming the text "null" as in toString.
		return (value != null ? value.toString() : null);
	}

	public int getType() {

		return type;
	}

	public Object getValue() {

		return value;
	}

	public String getColumnName() {

		return columnName;
	}

	public String toString() {

		return "[" + type + ":" + value + ":" + columnName + "]";
	}
}

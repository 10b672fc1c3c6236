/*
 * Wraps an Android cursor so columns are read by name, caching each name's index in a map after
 * the first lookup so getColumnIndexOrThrow runs once per name for this wrapper. Unknown names
 * throw from getColumnIndexOrThrow; getDate always returns null.
 */
package com.lanrodex.common.database;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Cursor {

	private final Map<String, Integer> columns = new HashMap<String, Integer>();
	private final android.database.Cursor cursor;
	
	public Cursor(android.database.Cursor cursor) {
		this.cursor = cursor;
	}
	
	public int getInt(String columnName) {
		return cursor.getInt(getColumnIndex(columnName));
	}

	public String getString(String columnName) {
		return cursor.getString(getColumnIndex(columnName));
	}
	
	public Date getDate(String columnName) {
		return null;
	}

	public byte[] getByte(String columnName) {
		return cursor.getBlob(getColumnIndex(columnName));
	}
	
	private int getColumnIndex(String columnName) {
		int result;
		if (columns.containsKey(columnName)) {
			result = columns.get(columnName);
		} else {
			result = cursor.getColumnIndexOrThrow(columnName);
			columns.put(columnName, result);
		}
		return result;
	}

	public double getDouble(String columnName) {
		return cursor.getDouble(getColumnIndex(columnName));
	}

	/**
	 * Any nonzero integer is true, so 2 and -1 both read as true.
	 */
	public boolean getBoolean(String columnName) {
		return (getInt(columnName)!=0);
	}

}

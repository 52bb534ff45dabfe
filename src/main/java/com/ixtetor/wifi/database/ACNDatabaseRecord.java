/*
 * Holds one query row as column name to string value pairs; setValue returns the column's previous
 * value and getValue returns null for an unknown column.
 */
package com.ixtetor.wifi.database;

import java.util.HashMap;

public class ACNDatabaseRecord {
	private HashMap<String, String> mKeyValuePairs;
	
	public ACNDatabaseRecord() {
		mKeyValuePairs = new HashMap<String, String>();
	}
	
	public String getValue(String fieldName) {
		return mKeyValuePairs.get(fieldName);
	}
	
	public String setValue(String fieldName, String value) {
		return mKeyValuePairs.put(fieldName, value);
	}
}

package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixtetor.wifi.utility.ACNLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Base class for databases that are opened for reading and writing through {@link #openReadWriteDb()}.
 *
 */
public abstract  class ACNDatabase {
	private static final String TAG = ACNDatabase.class.getName();
	String mDbName;
	Context mContext;
	
	
	public ACNDatabase(String name)
	{
		mDbName=name;
	}
	
	
	public abstract int init(Context context);
	
	/**
	 * Open a writable database. Sub class has implemented this method.
	 * @return if return non-null SQLiteDatabase object, means the database is opened successfully;  
	 * otherwise means failed to open the database.
	 */
	protected abstract SQLiteDatabase openReadWriteDb();

	public void execSQL(String sql) {
		
		SQLiteDatabase db = openReadWriteDb();
		if(db == null) {
			throw new SQLiteException("Can't open database");
		}
		
		try {
			db.execSQL(sql);
		} finally {
			db.close();
		}
	}

	public ACNDatabaseRecord getRecord(String tableName, String field, String value) {
		
		int i;
		ACNDatabaseRecord record = null;
		SQLiteDatabase db = openReadWriteDb();
		if(db != null) {
			Cursor cursor = db.rawQuery("select * from " + tableName + " where " + field + " = ? limit 1", new String[] {String.valueOf(value)});
			if (cursor != null) {
				String[] columnNames = cursor.getColumnNames();
				while(cursor.moveToNext()) {
					record = new ACNDatabaseRecord();
					
					for(i=0; i<columnNames.length; ++i) {
						record.setValue(columnNames[i], cursor.getString(cursor.getColumnIndex(columnNames[i])));
					}
				}
				cursor.close();
			} else {
				ACNLog.d(TAG, "Query database failed.");
			}
			
			db.close();
		}
		
		return record;
	}
	
	/**
	 * return all records whose value of field equal specified value
	 * @param tableName table name
	 * @param field key field name
	 * @param value key field value
	 * @return the matching records, or null if there is none
	 */
	public List<ACNDatabaseRecord> getRecords(String tableName, String field, String value) {
		
		int i;
		List<ACNDatabaseRecord> records = null;
		SQLiteDatabase db = openReadWriteDb();
		if(db != null) {
			Cursor cursor = db.rawQuery("select * from " + tableName + " where " + field + " = ?", new String[] {String.valueOf(value)});
			if (cursor != null) {
				String[] columnNames = cursor.getColumnNames();
				while(cursor.moveToNext()) {
					if(records == null) {
						records = new ArrayList<ACNDatabaseRecord>();
					}
					ACNDatabaseRecord record = new ACNDatabaseRecord();
					for(i=0; i<columnNames.length; ++i) {
						record.setValue(columnNames[i], cursor.getString(cursor.getColumnIndex(columnNames[i])));
					}
					records.add(record);
				}
				cursor.close();
			} else {
				ACNLog.d(TAG, "Query database failed.");
			}
			
			db.close();
		}
		
		return records;
	}
	
	/**
	 * Get the value with  distinct options
	 * @param tableName	table name
	 * @param column	column of the value, it will be the column name must be wanted 
	 * @param keyColumn column in which to match the value of value
	 * @param value		key value to look for
	 * @return return any one value of that
	 */
	public String getValue(String tableName, String column, String keyColumn, String value) {
		
		String result = null;
		SQLiteDatabase db = openReadWriteDb();
		if(db != null) {
			Cursor cursor = db.query(tableName, new String[] {column}, keyColumn + " = ? limit 1", new String[] {String.valueOf(value)}, null, null, null);
			if (cursor != null) {
				while(cursor.moveToNext()) {
					result = cursor.getString(0);
				}
				cursor.close();
			} else {
				ACNLog.d(TAG, "Query database failed.");
			}
			
			db.close();
		}
		
		return result;
	}
	
	/**
	 * get all values of a certain column with distinct condition
	 * @param tableName
	 * @param column
	 * @return the result which does not contain the same two items
	 */
	List<String> getValues(String tableName, String column) {
		List<String> values = null;
		SQLiteDatabase db = openReadWriteDb();
		if(db != null) {
			Cursor cursor = db.query(tableName, new String[] {"DISTINCT " + column}, null, null, null, null, column);
			if (cursor != null) {
				while(cursor.moveToNext()) {
					if(values == null) {
						values = new ArrayList<String>();
					}
					values.add(cursor.getString(0));
				}
				cursor.close();
			} else {
				ACNLog.d(TAG, "Query database failed.");
			}
			
			db.close();
		}
		
		return values;
	}
	
	/**
	 * Get value with distinct option.
	 * @param tableName table name
	 * @param column    The values of this column will get.
	 * @param keyColumn Key column
	 * @param value		value of the key
	 * @return       return a list if there is multi-item, with out the same item.
	 */
	public List<String> getValues(String tableName, String column, String keyColumn, String value) {
		List<String> values = null;
		SQLiteDatabase db = openReadWriteDb();
		if(db != null) {
			Cursor cursor = db.query(tableName, new String[] {"DISTINCT " + column}, keyColumn + " = ?", new String[] {String.valueOf(value)}, null, null, column);
			if (cursor != null) {
				while(cursor.moveToNext()) {
					if(values == null) {
						values = new ArrayList<String>();
					}
					values.add(cursor.getString(0));
				}
				cursor.close();
			} else {
				ACNLog.d(TAG, "Query database failed.");
			}
			
			db.close();
		}
		
		return values;
	}
}

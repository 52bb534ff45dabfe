/*
 * Gives ACNDatabase subclasses a database that SQLiteOpenHelper creates on first open at schema
 * version 1, passing creation and upgrades to the subclass's onCreateDatabase and
 * onUpgradeDatabase. openReadWriteDb returns the helper's writable database, or null after logging
 * an SQLiteException. init opens and closes it once so that creation happens right away.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetor.wifi.utility.ACNLog;

/**
 * 
 *Description:
 *Base class for those database that are created dynamically.
 */
public abstract class  ACNDynamicCreatedDatabase extends ACNDatabase{
	private static final String TAG = "ACNDynamicCreatedDatabase";

	/**
	 * This initializer runs after the super constructor has stored mDbName, so the helper opens
	 * the file named in the constructor.
	 */
	private SQLiteOpenHelper openHelper = new SQLiteOpenHelper(mContext, mDbName, null, 1) {
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			ACNDynamicCreatedDatabase.this.onUpgradeDatabase(db, oldVersion, newVersion);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			ACNDynamicCreatedDatabase.this.onCreateDatabase(db);
		}
	};
	
	ACNDynamicCreatedDatabase(String name) {
		super(name);
	}

	@Override
	public int init(Context context) {
		// 1000: failed to open the database, 0: success
		int retCode = 1000;
		SQLiteDatabase rwdb = openReadWriteDb();
		if(rwdb != null) {
			rwdb.close();
			retCode = 0;
		}
		return retCode;
	}
	
	protected abstract void onCreateDatabase(SQLiteDatabase db);
	protected abstract void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);
	
	@Override
	protected SQLiteDatabase openReadWriteDb() {
		SQLiteDatabase rwdb = null;
		try {
			rwdb = this.openHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			ACNLog.e(TAG, "Failed to open writable database with error: " + e);
			ACNLog.e(TAG, e);
		}

		return rwdb;
	}
}

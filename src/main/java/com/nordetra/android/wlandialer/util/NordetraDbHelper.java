/*
 * Opens the app's nordetra.db through WlanApplication's context and defines six tables when the
 * file is first created. An upgrade reruns the same create-if-missing statements, so new tables
 * are added while existing tables keep their columns and rows. Each openDatabase call must be
 * paired with one closeDatabase call, because the shared connection is closed only when the count
 * drops back to zero.
 */
package com.nordetra.android.wlandialer.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nordetra.android.wlandialer.WlanApplication;

/**
 * Singleton over nordetra.db at schema version 3. Opens are reference-counted so callers share one
 * connection.
 */
public class NordetraDbHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	/**
	 * Number of callers currently holding the shared connection.
	 */
	private int openCount = 0;

	private NordetraDbHelper(SQLiteDatabase.CursorFactory factory, int version) {
		super(WlanApplication.getInstance(), "nordetra.db", factory, version);
	}

	String userInfoTableSql = "create table if not exists UserInfo (id integer primary key  autoincrement,nick varchar,headimg varchar,bean integer,ticket integer,tocken varchar,freeMin integer,date varchar);";


	
	/**
	 * Being volatile lets the double-checked lock in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile NordetraDbHelper instance = null;

	public static NordetraDbHelper getInstance() {
	    if(instance == null) {
	        synchronized (NordetraDbHelper.class) {
	        	if(instance == null) {
	        		instance = new NordetraDbHelper();
	            }
	        }
	    }
	    return instance;
	}

	public NordetraDbHelper() {
		this(null, 3);
	}
	
	public synchronized SQLiteDatabase openDatabase() {
		openCount++;

		if (openCount == 1) {
			// Only the first opener opens the file, and that is when onCreate or onUpgrade can
			// run.
			database = this.getWritableDatabase();
			
		}

		if (openCount != 1 && database==null) {
		
			Log.e("Nordetra:DBOpenHelper", "database create error, please check code");
		}

		return database;
	}

	public synchronized void closeDatabase() {
		// The connection stays open while any opener has not yet closed it.
		if (--openCount == 0) {
			database.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			db.execSQL(userInfoTableSql);
			String sql1 = "create table if not exists Accounts (id integer primary key  autoincrement,name varchar,attribute varchar,password varchar);";
			db.execSQL(sql1);
			String sql2 = "create table if not exists Track (id integer primary key  autoincrement,url varchar);";
			db.execSQL(sql2);
			String sql3 = "create table if not exists downloadedApp (id integer primary key  autoincrement,packagename varchar);";
			db.execSQL(sql3);
			String sql4 = "create table if not exists defaultAccount (id integer primary key  autoincrement,name varchar,attribute varchar,password varchar);";
			db.execSQL(sql4);
			String sql5 = "create table if not exists fileRecord (id integer primary key  autoincrement,time long,action integer, isSuccess integer, filePath varchar, fileType varchar);";
			db.execSQL(sql5);
			Log.d("akazamtag", "DBoncreate!!!");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Creates only the tables that are missing; no columns change and no data is migrated.
		onCreate(db);
	}

}

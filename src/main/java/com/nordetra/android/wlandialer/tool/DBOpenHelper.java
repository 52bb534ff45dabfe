/*
 * Opens the app's SQLite database, creating six tables on first use, and shares one writable
 * handle among callers through a reference count. getDatabase and closeDatabase must be called in
 * pairs. The first open creates the handle and the last close releases it.
 */
package com.nordetra.android.wlandialer.tool;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nordetra.android.wlandialer.WlanApplication;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static final boolean DBG = false;
    public static final String TAG = "Nordetra:DBOpenHelper";

    /**
     * Raising this makes existing installs run onUpgrade, which here just re-runs the table
     * creation.
     */
    private static final int VERSION = 3;
    private static final String DBNAME = "nordetra.db";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built helper to other
     * threads.
     */
    private static volatile DBOpenHelper instance;

    String sql = "create table if not exists UserInfo (id integer primary key  autoincrement,nick varchar,headimg varchar"
            + ",bean integer,ticket integer,tocken varchar,freeMin integer,date varchar);";

    private SQLiteDatabase mDatabase;

    private int mReferenceCount = 0;

    private static final String ACCOUNT_TABLE = "create table if not exists Accounts (id integer primary key  autoincrement,"
            + "name varchar,attribute varchar,password varchar);";

    private static final String TRACK_TABLE = "create table if not exists Track (id integer primary key  autoincrement,url varchar);";

    private static final String DOWNLOADED_APP_TABLE = "create table if not exists downloadedApp (id integer primary key  autoincrement,"
            + "packagename varchar);";

    // default account table
    private static final String DEFAULT_ACCOUNT_TABLE = "create table if not exists defaultAccount (id integer primary key  autoincrement,"
            + "name varchar,attribute varchar,password varchar);";

    private static final String FILE_TRANSFER_RECORD_TABLE = "create table if not exists fileRecord (id integer primary key  autoincrement,"
            + "time long,action integer, isSuccess integer, filePath varchar, fileType varchar);";

    private DBOpenHelper(SQLiteDatabase.CursorFactory factory, int version) {
        // Takes its context from WlanApplication, so the application object must exist before the
        // first helper is built.
        super(WlanApplication.getApplication(), DBNAME, factory, version);
    }

    public static DBOpenHelper getInstance() {
        if (instance == null) {
            synchronized (DBOpenHelper.class) {
                if (instance == null) {
                    instance = new DBOpenHelper();
                }
            }
        }
        return instance;
    }

    private DBOpenHelper(int version) {
        this(null, version);

    }

    /**
     * This public constructor bypasses getInstance. Each helper made here has its own handle and
     * reference count.
     */
    public DBOpenHelper() {
        this(null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sql);
        db.execSQL(ACCOUNT_TABLE);
        db.execSQL(TRACK_TABLE);
        db.execSQL(DOWNLOADED_APP_TABLE);
        db.execSQL(DEFAULT_ACCOUNT_TABLE);
        db.execSQL(FILE_TRANSFER_RECORD_TABLE);
        Log.d("akazamtag","DBoncreate!!!");
    }

    /**
     * Example: A calls get (count 1, handle opened); B calls get (count 2, same handle); A closes
     * (count 1); B closes (count 0, handle closed). The next get opens it again. synchronized
     * keeps the count and the handle in step across threads.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (++mReferenceCount == 1) {
            // mReferenceCount means how many instance
            // refer to this temp obj.
            mDatabase = getWritableDatabase();
        }
        // Logs when a later caller finds no handle to share.
        if (mReferenceCount != 1 && mDatabase == null) {
            Log.e(TAG, "database create error, please check code");
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (--mReferenceCount == 0) {
            mDatabase.close();
        }
    }

    /**
     * Every statement uses "if not exists", so an upgrade only adds missing tables. Existing
     * tables keep their columns and data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersiopn, int newVersion) {
        onCreate(db);
    }
}

/*
 * Keeps an SQLite database file that ships as a raw resource of the application, and copies it
 * into the app's database directory when it is missing or older than the version the subclass
 * expects. The constructor runs that check. Subclasses store and report the version through
 * getVersion and setVersion, and can react through onInstalled, onOpen and onUpgrade. The public
 * open methods return a new connection on each call, while the private ones cache one connection
 * in mDatabase. A shared flag rejects recursive setup and closing during setup.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.FileHelper;
import com.ixtetor.wifi.utility.FilenameUtils;
import com.ixtetor.wifi.utility.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class ACNBuiltinDb 
{
	private static final String TAG = ACNBuiltinDb.class.getSimpleName();
	// INSTANCE VARIABLES
	private SQLiteDatabase mDatabase = null;
	/**
	 * True while init or a private open method is setting up; the subclass callbacks run while it
	 * is set.
	 */
	private boolean mIsInitializing = false;
	protected final Context mContext;
    protected final String mName;
    protected final SQLiteDatabase.CursorFactory mFactory;
    /**
     * The version the bundled file is expected to carry; stored versions are compared against it.
     */
    protected final Version mNewVersion;
    
    // CONSTRUCTOR
    public ACNBuiltinDb(Context context, String name, SQLiteDatabase.CursorFactory factory, Version version) 
    {
        // init calls equals and compareTo against this value, so it must be present.
        if (version == null) throw new IllegalArgumentException("Version is null");
        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
        // Runs during construction, so subclass overrides of getVersion, setVersion and
        // onInstalled execute before the subclass constructor body and its field initializers.
        init();
    }
    
    private void copyDbFromAPK()
    {
        Log.d(TAG, "copyDbFromAPK");
        File file = mContext.getDatabasePath(mName);
        // The old file is removed first so that an upgrade fully replaces it rather than writing
        // over it.
        file.delete();
        File parent = file.getParentFile();
        if (!parent.exists())
            parent.mkdirs();
        String pkgName = mContext.getPackageName();
        String dbFileName = FilenameUtils.getBaseName(mName);
        // If no raw resource has this name, getIdentifier returns 0, and openRawResource then
        // throws Resources.NotFoundException out to the caller.
        int id = mContext.getResources().getIdentifier(dbFileName, "raw", pkgName);
        InputStream is = mContext.getResources().openRawResource(id);
        try {
            // An IOException is logged, the incomplete file is removed so a later start copies
            // again, and the method returns normally.
            FileHelper.copy(is, file);
        }catch(IOException e) {
            Log.e(TAG, "error:" + e);
            file.delete();
        }
        // The stream is closed whether or not the copy succeeded.
        IOUtils.closeQuietly(is);
    }
    
    private synchronized SQLiteDatabase getReadableDatabase2()
    {
        if (mDatabase != null && mDatabase.isOpen())
            return mDatabase;

        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        // The writable path is tried first; a read-only open is attempted only after it throws
        // SQLiteException.
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            if (mName == null) throw e;
            Log.e(TAG, "Couldn't open " + mName + " for writing (will try read-only):", e);
        }
        
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            String path = mContext.getDatabasePath(mName).getPath();
            db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // In read-only mode a version mismatch is only logged, because the file is never
            // replaced here.
            if (!getVersion().equals(mNewVersion)) {
                ACNLog.w(TAG, "Ixtetor assumes db has back compatibility:" + getVersion() + " to " + mNewVersion + ": " + path);
            }
            onOpen(db);
            Log.w(TAG, "Opened " + mName + " in read-only mode");
            mDatabase = db;
            return mDatabase;
        } finally {
            mIsInitializing = false;
            // This closes a handle opened before onOpen threw, so it is not leaked.
            if (db != null && db != mDatabase)
                db.close();
        }
    }

    private synchronized SQLiteDatabase getWritableDatabase2()
    {
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly())
            return mDatabase;  // The database is already opened for business

        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            File file = mContext.getDatabasePath(mName);          
            if(! file.exists()) {
                copyDbFromAPK();
                onInstalled();
                setVersion(mNewVersion);
            }
            Version version = getVersion();
            // For example, a stored 1.2 against an expected 1.3 recopies the file and records 1.3.
            // A stored 2.0 against 1.3 keeps the file and logs a warning.
            if(! version.equals(mNewVersion)) {
                if(version.compareTo(mNewVersion) > 0) {
                    ACNLog.w(TAG, "Ixtetor assumes db has back compatibility:" + version + " to " + mNewVersion + ": " + mName);
                } else {
                    copyDbFromAPK();
                    setVersion(mNewVersion);
                    // No connection exists yet, so onUpgrade receives null for the database.
                    onUpgrade(null, version, mNewVersion);
                }
            }
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), mFactory, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            onOpen(db);
            success = true;
            return db;
        } finally {
            mIsInitializing = false;
            // On success, any earlier cached connection is closed and replaced. On failure, only
            // the new handle is closed.
            if (success) {
                if (mDatabase != null) {
                    try { mDatabase.close(); } catch (Exception e) { }                  
                }
                mDatabase = db;
            } else {
                if (db != null) db.close();
            }
        }
    }
    
    private void init()
    {
        if (mIsInitializing) {
            throw new IllegalStateException("ACNBuiltinDb init called recursively");
        }
        try {
            mIsInitializing = true;
            File file = mContext.getDatabasePath(mName);          
            if(! file.exists()) {
                copyDbFromAPK();
                onInstalled();
                setVersion(mNewVersion);
            }
            Version version = getVersion();
            if( !version.equals(mNewVersion)) {
                if(version.compareTo(mNewVersion) > 0) {
                    ACNLog.w(TAG, "Ixtetor assumes db has back compatibility:" + version + " to " + mNewVersion + ": " + mName);
                } else {
                    copyDbFromAPK();
                    setVersion(mNewVersion);
                }
            }
        } finally {
            mIsInitializing = false;
        }
    }
    
    public synchronized void close()
    {
        // Closing while setup is under way would drop a connection that setup is still using.
        if (mIsInitializing) 
            throw new IllegalStateException("Closed during initialization");

        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }
 
    public abstract Version getVersion();
    
    /**
     * Each call opens a separate connection that the caller must close. The result is null if
     * opening fails, and mFactory is not passed.
     */
    public synchronized SQLiteDatabase getReadableDatabase()
    {
        SQLiteDatabase db = null;
        String path = mContext.getDatabasePath(mName).getAbsolutePath();
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }catch(Exception e) {
            ACNLog.e(TAG, "Unable to open db with error:" + e);
        }
        return db;
    }
    
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase db = null;
        String path = mContext.getDatabasePath(mName).getAbsolutePath();
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }catch(Exception e) {
            ACNLog.e(TAG, "Unable to open db with error:" + e);
        }
        return db;
    }
    
    /**
     * Called only right after the file was first copied, before setVersion records the version.
     */
    public void onInstalled()
    {
        
    }
    
    public void onOpen(SQLiteDatabase db)
    {

    }
    
    /**
     * Must persist the version so that later getVersion calls return it; it is called right after
     * each copy from the APK.
     */
    public abstract void setVersion(Version version);
    
    public void onUpgrade(SQLiteDatabase db, Version oldVersion, Version newVersion)
    {
        
    }
}

/*
 * Shares one writable SQLite connection among callers by counting references. The first
 * openDatabase opens the connection through the CacheDbHelper given to initialize, and the
 * closeDatabase that brings the count back to zero closes it. initialize must run before
 * getInstance; later initialize calls are ignored.
 */
package app.cache;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private AtomicInteger refCount = new AtomicInteger();
    private static DatabaseManager instance;
    private static CacheDbHelper dbHelper;
    private SQLiteDatabase database;

    public static DatabaseManager getInstance() {
        if (instance == null)
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initialize(..) method first.");
        return instance;
    }

    public static synchronized void initialize(CacheDbHelper dbHelper) {
        if (instance == null) {
            DatabaseManager.dbHelper = dbHelper;
            instance = new DatabaseManager();
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (refCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Each call must pair one-for-one with an openDatabase call for the count to return to
        // zero.
        if (refCount.decrementAndGet() == 0)
            database.close();
    }
}

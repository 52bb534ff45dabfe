/*
 * Reads and writes CacheBody rows in nordetraCacheTable, keyed by request_hashcode. Every method
 * borrows the shared connection through DatabaseManager.openDatabase and hands it back with
 * closeDatabase, so the connection closes only when no other caller still holds it.
 * DatabaseManager.initialize must have run before the first getInstance, because the constructor
 * fetches the manager.
 */
package app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.nordetra.http.Logger;

public class CacheDao {

    private static CacheDao instance;
    private static DatabaseManager databaseManager;

    private CacheDao() {
        databaseManager = DatabaseManager.getInstance();
    }

    public static CacheDao getInstance() {
        if (instance == null) {
            instance = new CacheDao();
        }
        return instance;
    }

    /**
     * When no row matches, this returns an empty CacheBody with null fields and time 0, never
     * null.
     */
    public CacheBody getByHashcode(String hashcode) {
        Logger.log("select_start_time: " + System.currentTimeMillis());
        CacheBody cacheBody = new CacheBody();
        SQLiteDatabase database = databaseManager.openDatabase();
        Cursor cursor = database.rawQuery("select * from nordetraCacheTable where request_hashcode=?", new String[]{hashcode});
        int rowCount = cursor.getCount();
        if (rowCount > 0) {
            cursor.moveToFirst();
            // Positions 0 to 4 follow the column order of the create statement in CacheDbHelper,
            // since select * returns columns in table order. request_time must parse as a long, or
            // parseLong throws.
            cacheBody.setHashcode(cursor.getString(0));
            cacheBody.setTag(cursor.getString(1));
            cacheBody.setUrl(cursor.getString(2));
            cacheBody.setTime(Long.parseLong(cursor.getString(3)));
            cacheBody.setJson(cursor.getString(4));
        }
        cursor.close();
        Logger.log("select_end_time: " + System.currentTimeMillis());
        databaseManager.closeDatabase();
        return cacheBody;
    }

    public void saveCache(CacheBody cacheBody) {
        if (cacheBody == null) {
            Logger.log("CacheBody is null, please check it ! ");
            return;
        }
        Logger.log("insert_end_time: " + System.currentTimeMillis());
        //保存到数据库

        //update or insert
        ContentValues contentValues = new ContentValues();
        contentValues.put("request_tag", cacheBody.getTag());
        contentValues.put("request_url", cacheBody.getUrl());
        contentValues.put("request_time", cacheBody.getTime());
        contentValues.put("request_json", cacheBody.getJson());
        SQLiteDatabase database = databaseManager.openDatabase();
        // getHashcode derives the key from tag and URL if the body has none, so this lookup and
        // the write below use the same key.
        Cursor cursor = database.rawQuery("select * from nordetraCacheTable where request_hashcode=?",
                new String[]{cacheBody.getHashcode()});
        int rowCount = cursor.getCount();
        Logger.log("rowCount: " + rowCount);
        cursor.close();
        if (rowCount > 0) {
            database.update("nordetraCacheTable", contentValues, "request_hashcode=?", new String[]{cacheBody.getHashcode()});
        } else {
            contentValues.put("request_hashcode", cacheBody.getHashcode());
            database.insert("nordetraCacheTable", "null", contentValues);
        }
        Logger.log(cacheBody.toString());
        Logger.log("insert_end_time: " + System.currentTimeMillis());
        databaseManager.closeDatabase();
    }

    public int getCacheCount() {
        SQLiteDatabase database = databaseManager.openDatabase();
        int count = (int) DatabaseUtils.queryNumEntries(database, "nordetraCacheTable");
        databaseManager.closeDatabase();
        return count;
    }

    public int deleteCacheJson(String hashcode) {
        SQLiteDatabase database = databaseManager.openDatabase();
        // Returns the number of rows removed, which is 0 when the key is absent.
        int deleted = database.delete("nordetraCacheTable", "request_hashcode=?", new String[]{hashcode});
        databaseManager.closeDatabase();
        return deleted;
    }
}

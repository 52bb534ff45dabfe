/*
 * Opens the SQLite database "nordetra" and creates the single cache table with request_hashcode as
 * its primary key; CacheDao's positional reads rely on this column order.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordetra.http.Logger;

public class CacheDbHelper extends SQLiteOpenHelper {
    String createTableSql = "create table if not exists nordetraCacheTable (request_hashcode varchar primary key,request_tag varchar,request_url varchar,request_time integer,request_json text);";

    public CacheDbHelper(Context context) {
        this(null, 1, context);
    }

    public CacheDbHelper(SQLiteDatabase.CursorFactory cursorFactory, int version,
                         Context context) {
        super(context, "nordetra", cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createTableSql);
        Logger.log("DBoncreate!!!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The create statement uses "if not exists", so an upgrade keeps the existing table and
        // its rows as they are.
        onCreate(database);

    }
}

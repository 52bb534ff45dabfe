/*
 * Sets up the on-device SQLite database that holds Download rows through ORMLite, under a fixed
 * name and schema version 6. The Download table is created on first open, and any version change
 * wipes and rebuilds it. SQL errors are logged and swallowed, so opening never fails because of
 * them.
 */
package com.nordetra.android.wlandialer.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.util.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    private static final int DATABASE_VERSION = 6;

    private static final String DATABASE_NAME = "wlandialer_db_dl";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Download.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "create database fail.");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, Download.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "upgrade database fail.");
        }
    }
}

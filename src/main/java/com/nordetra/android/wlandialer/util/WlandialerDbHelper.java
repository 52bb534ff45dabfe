/*
 * Stores app data in the wlandialer_db SQLite file at version 10, including messages, saved
 * accounts, posters, levels, push messages, downloads, navigation, news, app-wall data, sign-ins
 * and ads. Account text fields are written encrypted with Capi's ae and read back with ad.
 * OrderInfo carries account rows, with its fields reused for other columns: errorDescription holds
 * phoneNum, phoneNumber holds pwd, orderId holds ssid, timestamp holds pindex, standby holds city,
 * success holds gift and result holds _id. Upgrades from versions 1 and 2 carry the accounts over
 * by reading them, rebuilding the tables and reinserting them encrypted. queryAccounts,
 * clearAccounts and the three push-message methods all serialize on one static lock.
 */
package com.nordetra.android.wlandialer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordetra.android.wlandialer.bean.PushMessage2;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.api.ctwifi.service.OrderInfo;
import com.nordetra.wlandialer.Capi;

import java.util.ArrayList;
import java.util.List;

public class WlandialerDbHelper extends SQLiteOpenHelper {

    private static WlandialerDbHelper instance;
    /**
     * Static, so all callers of the data methods share one lock, even through separately
     * constructed helpers.
     */
    private static Object lock = new Object();
    private Capi capi = new Capi();
    /**
     * Passed to every Capi ae and ad call; getInstance keeps the context from its first call for
     * the life of the instance.
     */
    private Context context;


    public static synchronized WlandialerDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (WlandialerDbHelper.class) {
                if (instance == null) {
                    instance = new WlandialerDbHelper(context);
                }
            }
        }

        return instance;
    }

    public WlandialerDbHelper(Context context) {
        // Raising the version above 10 runs onUpgrade, with the stored version passed as
        // oldVersion.
        super(context, "wlandialer_db", null, 10);
        this.context = context;
    }

    /**
     * Returns a new object with the four text fields encrypted and the rest copied, leaving org
     * unchanged. A null input or a failed encryption gives null, and the migration skips that row.
     */
    private OrderInfo encryptAccount(OrderInfo org) {
        if (org != null) {
            try {
                OrderInfo target = new OrderInfo();
                target.errorDescription = capi.ae(context, org.errorDescription);
                target.standby = capi.ae(context, org.standby);
                target.phoneNumber = capi.ae(context, org.phoneNumber);
                target.url = capi.ae(context, org.url);
                target.success = org.success;
                target.result = org.result;
                target.timestamp = org.timestamp;
                target.orderId = org.orderId;
                return target;
            } catch (Exception exc) {
                LogTool.e(exc);
            }
        }

        return null;
    }

    /**
     * Decrypts in place; if one field fails, the fields already handled stay decrypted and the
     * rest stay as stored.
     */
    private void decryptAccount(OrderInfo org) {
        if (org != null) {
            try {
                org.errorDescription = capi.ad(context, org.errorDescription);
                org.standby = capi.ad(context, org.standby);
                org.phoneNumber = capi.ad(context, org.phoneNumber);
                org.url = capi.ad(context, org.url);
            } catch (Exception exc) {
                LogTool.e(exc);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so rerunning this on upgrade only adds missing
        // tables. A failing statement stops the ones after it, and the error is only logged.
        try {
            db.execSQL("Create table IF NOT EXISTS  wlandialer_message(_id integer primary key autoincrement,title text,detail text,time text );");
            // queryAccounts reads these columns by position: 0 _id, 1 phoneNum, 2 pwd, 3 ssid, 4
            // pindex, 5 city, 6 gift.
            db.execSQL("Create table IF NOT EXISTS  wlandialer_account(_id integer primary key autoincrement,phoneNum text,pwd text,ssid text,pindex text,city text,gift text );");

            db.execSQL("Create table IF NOT EXISTS  wlandialer_poster(_id integer primary key autoincrement,img text,time BIGINT,conent text,pf text,des text,local text );");
            db.execSQL("Create table IF NOT EXISTS  wlandialer_level(_id integer primary key autoincrement,description text,mid integer,level integer,img text,maxLevelPoints integer,minLevelPoints integer,validity text,levelName text );");

            db.execSQL("Create table IF NOT EXISTS  wlandialer_push(_id integer primary key autoincrement,nid text,type integer,title text,url text,content text );");

            db.execSQL("Create table IF NOT EXISTS  wlandialer_download(_id integer primary key autoincrement,url text,title title,path text,size integer,state integer,time BIGINT );");

            db.execSQL("Create table IF NOT EXISTS wlandialer_navigation(_id integer primary key autoincrement,navigation text);");

            db.execSQL("Create table IF NOT EXISTS wlandialer_navigation_image(_id integer primary key autoincrement,url text,image BLOB);");

            db.execSQL("Create table IF NOT EXISTS wlandialer_news(_id integer primary key autoincrement,news text);");
            db.execSQL("Create table IF NOT EXISTS wlandialer_fasttabs(_id integer primary key autoincrement,news text);");
            db.execSQL("Create table IF NOT EXISTS wlandialer_news_image(_id integer primary key autoincrement,url text,image BLOB);");

            db.execSQL("Create table IF NOT EXISTS wlandialer_appwall(_id integer primary key autoincrement,appwall text);");

            db.execSQL("Create table IF NOT EXISTS wlandialer_exchange(_id integer primary key autoincrement,exchange text);");

            db.execSQL("Create table IF NOT EXISTS wlandialer_sign(_id integer primary key autoincrement,day integer,month integer,whetherSign integer);");
            db.execSQL("Create table IF NOT EXISTS wlandialer_ad(_id integer primary key autoincrement,url text);");

        } catch (Exception exc) {
            LogTool.e(exc);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        try {
            // From versions 4 to 9, only missing tables are added and the stored rows are kept.
            if (oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7 || oldVersion == 8 || oldVersion == 9) {
                this.onCreate(db);
                return;
            }

            // Any other old version, such as 3, reads nothing here but still has its account and
            // message tables dropped below.
            List<OrderInfo> oldAccounts = new ArrayList<OrderInfo>();

            if (oldVersion == 1) {

                // Rows are read newest first, so after reinsertion the former newest account gets
                // the lowest new id and is listed first by queryAccounts.
                Cursor cursor = db.query("wlandialer_account", null, null, null, null, null, " _id desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        OrderInfo item = new OrderInfo();
                        // The old _id is kept in result but is not written back, so reinserted
                        // rows get new ids.
                        item.result = cursor.getInt(0);

                        item.errorDescription = cursor.getString(1);
                        item.phoneNumber = cursor.getString(2);
                        item.timestamp = cursor.getInt(3);
                        // Version-1 rows all get ssid ChinaNet and gift false, with the old
                        // columns read by position.
                        item.orderId = "ChinaNet";
                        item.success = false;
                        // The city is looked up from the phone number; if nothing matches, city
                        // stays null.
                        ProvinceMapper.NetworkInfo2 info = ProvinceMapper.getInstance().resolveNetwork(item.errorDescription);
                        if (info != null) {
                            item.standby = info.code;
                        }
                        oldAccounts.add(item);
                    }
                    cursor.close();
                }
            } else if (oldVersion == 2) {

                Cursor cursor = db.query("wlandialer_account", null, null, null, null, null, " _id desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        OrderInfo item = new OrderInfo();
                        item.result = cursor.getInt(0);

                        item.errorDescription = cursor.getString(1);
                        item.phoneNumber = cursor.getString(2);
                        // Version 2 reads ssid from position 3 and pindex from position 4.
                        item.timestamp = cursor.getInt(4);
                        item.orderId = cursor.getString(3);
                        item.success = false;

                        // Only ChinaNet accounts get a city lookup.
                        if ("ChinaNet".equals(item.orderId)) {
                            ProvinceMapper.NetworkInfo2 info = ProvinceMapper.getInstance().resolveNetwork(item.errorDescription);
                            if (info != null) {
                                item.standby = info.code;
                            }
                        }
                        oldAccounts.add(item);
                    }
                    cursor.close();
                }

            }
            // Both tables are dropped so onCreate rebuilds them with the current columns; message
            // rows are not copied over.
            db.execSQL(" DROP TABLE IF EXISTS wlandialer_account");
            db.execSQL(" DROP TABLE IF EXISTS wlandialer_message");


            onCreate(db);
            // The reinsertion commits either all rows at once or none of them.
            db.beginTransaction();
            try {

            for (OrderInfo orderInfo : oldAccounts) {
                OrderInfo info = encryptAccount(orderInfo);
                if (info == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // Phone number, password and city are written encrypted, while ssid, pindex and
                // gift stay plain so queryAccounts can filter on ssid.
                values.put("phoneNum", info.errorDescription);
                values.put("pwd", info.phoneNumber);
                values.put("pindex", info.timestamp);
                values.put("ssid", info.orderId);
                values.put("city", info.standby);
                values.put("gift", info.success ? 1 : 0);

                db.insert("wlandialer_account", null, values);
            }

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }


        } catch (Exception exc) {
            LogTool.e(exc);
        }
    }

    /**
     * Returns the accounts saved for one ssid in insertion order, with phone number, password and
     * city decrypted.
     */
    public List<OrderInfo> queryAccounts(String ssid) {
        synchronized (lock) {

            List<OrderInfo> orderFormList = new ArrayList<OrderInfo>();
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = database.query("wlandialer_account", null, "ssid=?", new String[]{ssid}, null, null, " _id asc");

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        OrderInfo order = new OrderInfo();

                        order.errorDescription = cursor.getString(1);
                        order.phoneNumber = cursor.getString(2);
                        order.standby = cursor.getString(5);

                        /// decrypt
                        decryptAccount(order);

                        // These columns are stored plain, so they are set after decryption.
                        order.orderId = cursor.getString(3);
                        order.timestamp = cursor.getInt(4);
                        order.success = cursor.getInt(6) != 0;
                        order.result = cursor.getInt(0);
                        orderFormList.add(order);
                    }
                    cursor.close();
                }

                // The database is closed after each query; the next getReadableDatabase call
                // reopens it.
                database.close();

            } catch (Exception exc) {
                // On an error, the rows read so far are returned.
                LogTool.e(exc);

                if (cursor != null) {
                    cursor.close();
                }
                database.close();
            }
            return orderFormList;
        }
    }

    public void clearAccounts() {
        synchronized (lock) {
            SQLiteDatabase database = this.getReadableDatabase();
            // Deletes every account row, for all ssids.
            database.delete("wlandialer_account", null, null);
        }
    }

    /** Keeps a received push message (its text in the content column) and gives it its row id. */
    public void savePushMessage(PushMessage2 message) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("title", message.title);
            values.put("content", message.description);
            values.put("url", message.url);
            // insert returns -1 on failure, and that value becomes the message id; nid and type
            // are left unset.
            message.id = getWritableDatabase().insert("wlandialer_push", null, values);
        }
    }

    /** The stored push messages, newest first. */
    public List<PushMessage2> getPushMessages() {
        synchronized (lock) {
            List<PushMessage2> messages = new ArrayList<PushMessage2>();
            Cursor cursor = getReadableDatabase().query("wlandialer_push", new String[]{"_id", "title", "content", "url"},
                    null, null, null, null, "_id desc");
            while (cursor.moveToNext()) {
                PushMessage2 message = new PushMessage2();
                message.id = cursor.getLong(0);
                message.title = cursor.getString(1);
                message.description = cursor.getString(2);
                message.url = cursor.getString(3);
                messages.add(message);
            }
            cursor.close();
            return messages;
        }
    }

    public void deletePushMessage(PushMessage2 message) {
        synchronized (lock) {
            // A message whose id matches no row, such as one never saved, deletes nothing.
            getWritableDatabase().delete("wlandialer_push", "_id=?", new String[]{String.valueOf(message.id)});
        }
    }
}

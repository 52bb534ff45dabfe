/*
 * Static access layer over the app's SQLite tables: Track, downloadedApp, defaultAccount,
 * Accounts, a single-row UserInfo, and fileRecord. Each method opens the database through the
 * shared NordetraDbHelper, runs its statements and calls closeDatabase, logging and swallowing any
 * exception through LogTool. init must run before any method that reads or writes account
 * passwords, or reads tracks or file records, because those use capi and the context. Passwords
 * pass through capi.ae on the way in and capi.ad on the way out. Most writers hold the class lock
 * so that a count check and the insert or update after it run as one step.
 */
package com.nordetra.android.wlandialer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.data.PrefsCache;
import com.nordetra.android.wlandialer.data.StatusResult;
import com.nordetra.android.wlandialer.util.NordetraDbHelper;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.android.wlandialer.wifidirect.TransferRecord;
import com.nordetra.wlandialer.Capi;

import java.util.ArrayList;

/**
 * 本地数据统一访问接口
 */
public class LocalDataDao {

    /**
     * Set by init and passed to every capi call; together with capi it is the "initialized" test
     * at the top of most methods.
     */
    private static Context mContext;
    /**
     * Fetched once at class load, so the methods that skip the init check can use it before init
     * has run.
     */
    private static NordetraDbHelper dbHelper;
    private static Capi capi;
    static {
        dbHelper = NordetraDbHelper.getInstance();
    }

    /**
     * A later call replaces both the context and the Capi instance for every following call.
     */
    public static void init(Context context) {
        capi = new Capi();
        mContext = context;
    }

    /**
     * String.valueOf turns a null url into the text "null" rather than SQL NULL.
     */
    public static void addTrack(String url){
        synchronized (LocalDataDao.class) {
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                // No id is supplied here; getTracks reads an id column and deleteTrack matches on
                // it.
                dataBase.execSQL("insert into Track(url) values(?);", new Object[]{String.valueOf(url)});
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }

    /**
     * Stores a package name only when it is not already present. The count and the insert share
     * the class lock, so two callers of this method cannot both insert the same name.
     */
    public static void addDownloadedApp(String packageName){
        synchronized (LocalDataDao.class) {
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();

                String sql = "select count(*)from downloadedApp  where packagename=?;";
                Cursor cursor = dataBase.rawQuery(sql, new String[]{String.valueOf(packageName)});
                cursor.moveToFirst();
                // count(*) always returns exactly one row, so moveToFirst succeeds even on an
                // empty table.
                Long result = cursor.getLong(0);
                if(result == 0 ){
                    String sqll = "insert into downloadedApp(packagename) values(?);";
                    dataBase.execSQL(sqll, new Object[]{String.valueOf(packageName)});
                }
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }

    /**
     * Deletes the Track row whose id equals tr.getCode(); a null argument returns without opening
     * the database.
     */
    public static void deleteTrack(StatusResult tr){
        if (tr == null) {
            return;
        }
        synchronized (LocalDataDao.class) {
            try {
                String[] args = new String[]{String.valueOf(tr.getCode())};
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                dataBase.delete("Track", "id=?", args);
                dbHelper.closeDatabase();
            }catch (Exception e){
                LogTool.e(e);
            }
        }
    }

    /**
     * The init check is outside the try, so the IllegalArgumentException reaches the caller. Rows
     * come back in cursor order; on a later failure the rows collected so far are returned.
     */
    public static ArrayList<StatusResult> getTracks(){
        if (capi == null || mContext == null) {
            throw new IllegalArgumentException("Source Dao is not inited? please init it first");
        }
        ArrayList<StatusResult> rs = new ArrayList<StatusResult>();
        try {
            SQLiteDatabase dataBase = dbHelper.openDatabase();
            Cursor cursor = dataBase.rawQuery("select * from Track;", null);
            // On an empty table the cursor is already after last, so the loop is skipped and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                StatusResult result = new StatusResult(id, url);
                rs.add(result);
                cursor.moveToNext();
            }
            dbHelper.closeDatabase();
        }catch (Exception e){
            LogTool.e(e);
        }
        return rs;
    }

    /**
     * Each row overwrites result, so the last row returned wins; null means no row, or an error
     * was logged.
     */
    public  static Account loadDefaultAccount() {
        if (capi == null || mContext == null) {
            throw new IllegalArgumentException("Source Dao is not inited? please init it first");
        }
        Account result = null;
        try {
            SQLiteDatabase dataBase = dbHelper.openDatabase();
             String sql = "select * from defaultAccount;";
            Cursor cursor = dataBase.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String attribute = cursor.getString(cursor.getColumnIndex("attribute"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                // The stored text is passed through capi.ad with the context before the Account is
                // built.
                String decryPassword = capi.ad(mContext, password);
                result = new Account(name, decryPassword, attribute,id);
                cursor.moveToNext();
            }
            dbHelper.closeDatabase();
        } catch (Exception e) {
            LogTool.e(e);
        }
        return result;
    }

    /**
     * Here the init check sits inside the try, so an uninitialized call is only logged, not
     * thrown. A null account is ignored.
     */
    public static void saveDefaultAccount(Account account) {
        try {
            if (capi == null || mContext == null) {
                throw new IllegalArgumentException("Source Dao is not inited? please init it first");
            }
            if (account == null) {
                return;
            }
            synchronized (LocalDataDao.class) {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from defaultAccount";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                // Zero rows leads to an insert; any other count leads to an update, so this method
                // never adds a second row.
                Long l = cursor.getLong(0);
                // The value stored is what capi.ae returns for the password; the loaders hand it
                // back to capi.ad.
                String data = capi.ae(mContext, account.getPassword());
                // String.valueOf stores a null name, attribute or result as the text "null".
                Object[] args = new Object[]{String.valueOf(account.getName()), String.valueOf(account.getAttribute()), String.valueOf(data)};
                if (l == 0) {
                    String sql2 = "insert into defaultAccount(name, attribute, password) values(?,?,?);";
                    dataBase.execSQL(sql2, args);
                } else {
                    // With no WHERE clause, every row in defaultAccount gets these three values.
                    String sql3 = "update defaultAccount set name=?,attribute=?,password=?";
                    dataBase.execSQL(sql3, args);
                }
            dbHelper.closeDatabase();
        }
        } catch (Exception e) {
            LogTool.e(e);
        }
       
    }

    /**
     * Upsert keyed on name: an existing row with the same name is overwritten, otherwise a new row
     * is added. A null account, or a null or empty name, is ignored; the uninitialized case is
     * logged rather than thrown.
     */
    public static void saveAccount(Account account) {
        try {
            if (capi == null || mContext == null) {
                throw new IllegalArgumentException("Source Dao is not inited? please init it first");
            }
            if(account == null ){
              return;
            }
            String name = account.getName() ;
            if(name == null||TextUtils.isEmpty(name)){
              return;
            }

            String data = capi.ae(mContext, account.getPassword());
            SQLiteDatabase dataBase = dbHelper.openDatabase();
            String sql = "select * from Accounts where name=?" ;
            Cursor cursor = dataBase.rawQuery(sql, new String[]{name});
            // moveToFirst is true only when some row already has this name, which picks the update
            // branch.
            if (cursor.moveToFirst()) {
                String sql1 = "update Accounts set name=?,attribute=?,password=? where name=?";
                // The name is both a new value and the match key, so this branch can never rename
                // an account.
                dataBase.execSQL(sql1, new Object[]{name, String.valueOf(account.getAttribute()), String.valueOf(data), name});
                cursor.close();
            } else {
                String sq = "select count(*)from Accounts";
                Cursor r = dataBase.rawQuery(sq, null);
                r.moveToFirst();
                String sql2 = "insert into Accounts(name, attribute, password) values(?,?,?);";
                dataBase.execSQL(sql2, new Object[]{name, String.valueOf(account.getAttribute()), String.valueOf(data)});
                r.close();
            }
            dbHelper.closeDatabase();
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Returns the Accounts row with this id, or null. A missing row makes getString fail on the
     * empty cursor, and a null id fails at toString; both are caught, logged and turned into null,
     * as is the uninitialized case.
     */
    public static Account loadAccount(Integer id) {
        Account result = null;
        try {
            if (capi == null || mContext == null) {
                throw new IllegalArgumentException("Source Dao is not inited? please init it first");
            }
             SQLiteDatabase dataBase = dbHelper.openDatabase();
             String sql = "select * from Accounts where id=?;";
            Cursor cursor = dataBase.rawQuery(sql, new String[]{id.toString()});
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String attribute = cursor.getString(cursor.getColumnIndex("attribute"));
            String  password = cursor.getString(cursor.getColumnIndex("password"));
            String decryPassword = capi.ad(mContext, password);
            result = new Account(name, decryPassword, attribute, id);
            dbHelper.closeDatabase();
        } catch (Exception e) {
            LogTool.e(e);
            result = null;
        }
        return result;
    }

    /**
     * Unlike saveAccount, this matches on account.getId(), so it can change an account's name. A
     * null account, or a null or empty name, returns without writing.
     */
    public static void updateAccount(Account account) {
        try {
            if (capi == null || mContext == null) {
                throw new IllegalArgumentException("Source Dao is not inited? please init it first");
            }
            if(account == null ){
                return;
            }
            String name = account.getName() ;
            if(name == null||TextUtils.isEmpty(name)){
                return;
            }

            String data = capi.ae(mContext, account.getPassword());
            SQLiteDatabase dataBase = dbHelper.openDatabase();
            String sq = "select count(*)from Accounts";
            Cursor cursor = dataBase.rawQuery(sq, null);
            cursor.moveToFirst();
                // The id is concatenated into the statement text; name, attribute and the capi.ae
                // result are bound as parameters.
                String sql1 = "update Accounts set name=?,attribute=?,password=? where id=" + String.valueOf(account.getId());
                dataBase.execSQL(sql1, new Object[]{name, String.valueOf(account.getAttribute()), String.valueOf(data)});
                cursor.close();
            dbHelper.closeDatabase();
        } catch (Exception e) {
            LogTool.e(e);
        }

    }

    /**
     * Removes every Accounts row carrying this account's name. A null account throws inside the
     * try and is only logged.
     */
    public static void deleteAccount(final Account account){
        synchronized (LocalDataDao.class) {
            try {
                String[] args = new String[]{account.getName()};
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                dataBase.delete("Accounts", "name=?", args);
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }

   /**
    * Throws to the caller when init has not run. Each row's password goes through capi.ad; if a
    * row fails, the accounts read before it are returned.
    */
   public static ArrayList<Account> getAccounts(){
       if (capi == null || mContext == null) {
           throw new IllegalArgumentException("Source Dao is not inited? please init it first");
       }
       ArrayList<Account> results = new ArrayList<Account>();
       try {
           SQLiteDatabase dataBase = dbHelper.openDatabase();
           String sql = "select * from Accounts;";
           Cursor cursor = dataBase.rawQuery(sql, null);
           cursor.moveToFirst();
           while (!cursor.isAfterLast()) {
               int id = cursor.getInt(cursor.getColumnIndex("id"));
               String name = cursor.getString(cursor.getColumnIndex("name"));
               String  attribute = cursor.getString(cursor.getColumnIndex("attribute"));
               String  password = cursor.getString(cursor.getColumnIndex("password"));
               String decryPassword = capi.ad(mContext, password);
               Account result = new Account(name, decryPassword, attribute,id);
               results.add(result);
               cursor.moveToNext();
           }
           dbHelper.closeDatabase();
       }catch (Exception e){
           LogTool.e(e);
       }
       return results;
    }

    /**
     * UserInfo表为空时插入一条记录，否则更新表中的tocken字段
     */
    public static void setToken(String tocken){
    	// All six UserInfo setters follow this pattern under the class lock: insert when the table
    	// is empty, else update. The update has no WHERE clause, so every row gets the value.
    	synchronized (LocalDataDao.class) {
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from UserInfo";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                Long l = cursor.getLong(0);
                // The first setter called on an empty table creates the row with only its own
                // column; the others stay null until their setters run.
                if (l == 0) {
                    String sql2 = "insert into UserInfo(tocken) values(?);";
                    dataBase.execSQL(sql2, new Object[]{String.valueOf(tocken)});
                } else {
                    String s = "update UserInfo set tocken=?;";
                    dataBase.execSQL(s, new Object[]{String.valueOf(tocken)});
                }
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }
    
    /**
     * UserInfo表为空时插入一条记录，否则更新表中的nick字段
     */
    public static void setNick(String nickname){
    	// As with the token, a null nickname is stored as the text "null".
    	synchronized (LocalDataDao.class) {
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from UserInfo";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                Long l = cursor.getLong(0);
                if (l == 0) {
                    String sql2 = "insert into UserInfo(nick) values(?);";
                    dataBase.execSQL(sql2, new Object[]{String.valueOf(nickname)});
                } else {
                    String s = "update UserInfo set nick=?;";
                    dataBase.execSQL(s, new Object[]{String.valueOf(nickname)});
                }
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }

    /**
     * UserInfo表为空时插入一条记录，否则更新表中的headimg字段
     */
    public static void setHeadImg(String headimg){
    	synchronized (LocalDataDao.class) {
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from UserInfo";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                Long l = cursor.getLong(0);
                if (l == 0) {
                    String sql2 = "insert into UserInfo(headimg) values(?);";
                    dataBase.execSQL(sql2, new Object[]{String.valueOf(headimg)});
                } else {
                    String s = "update UserInfo set headimg=?;";
                    dataBase.execSQL(s, new Object[]{String.valueOf(headimg)});
                }
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }
    
    /**
     * UserInfo表为空时插入一条记录，否则更新表中的bean字段
     */
    public static void setBean(int bean){
    	synchronized (LocalDataDao.class) {
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from UserInfo";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                Long l = cursor.getLong(0);
                if (l == 0) {
                    // The int is written as an unquoted number, e.g. bean 12 gives "values(12)".
                    String sql2 = "insert into UserInfo(bean) values(" + bean + ");";
                    dataBase.execSQL(sql2);
                } else {
                    String s = "update UserInfo set bean=" + bean+ ";";
                    dataBase.execSQL(s);
                }
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }
    
    /**
     * UserInfo表为空时插入一条记录，否则更新表中的ticket字段
     */
    public static void setTicket(int ticket){
    	synchronized (LocalDataDao.class) {
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from UserInfo";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                Long l = cursor.getLong(0);
                if (l == 0) {
                    // Ticket is written quoted, e.g. '5'; loadUserInfo reads it back with getInt.
                    String sql2 = "insert into UserInfo(ticket) values('" + ticket + "');";
                    dataBase.execSQL(sql2);
                } else {
                    String s = "update UserInfo set ticket='" + ticket+ "';";
                    dataBase.execSQL(s);
                }
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }
    
    /**
     * UserInfo表为空时插入一条记录，否则更新表中的date字段
     */
    public static void setDate(long date){
    	synchronized (LocalDataDao.class) {
            try {
            	// Stored as decimal text, e.g. 12345 becomes '12345', which loadUserInfo parses
            	// back with Long.valueOf.
            	String d = String.valueOf(date);
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from UserInfo";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                Long l = cursor.getLong(0);
                if (l == 0) {
                    String sql2 = "insert into UserInfo(date) values('" + d + "');";
                    dataBase.execSQL(sql2);
                } else {
                    String s = "update UserInfo set date='" + d + "';";
                    dataBase.execSQL(s);
                }
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }
    
    /**
     * UserInfo表为空时插入一条记录，否则更新表中的freeMin字段
     */
    public static void setFreeMin(int freemin){
    	synchronized (LocalDataDao.class) {
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from UserInfo";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                Long l = cursor.getLong(0);
                if (l == 0) {
                    // Quoted like ticket, and read back with getInt.
                    String sql2 = "insert into UserInfo(freeMin) values('" + freemin + "');";
                    dataBase.execSQL(sql2);
                } else {
                    String s = "update UserInfo set freeMin='" + freemin + "';";
                    dataBase.execSQL(s);
                }
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    }
    
    /**
     * Fills the given PrefsCache through restore and returns that same object. A null argument
     * returns null without touching the database, and an empty table returns the cache unchanged.
     * No init check is made here.
     */
    public static PrefsCache loadUserInfo(PrefsCache prefsCache){
    	PrefsCache result = prefsCache;
    	if(prefsCache == null){
    		result = null;
    	}else{
	        try {
	            SQLiteDatabase dataBase = dbHelper.openDatabase();
	            String sql = "select count(*)from UserInfo";
	            Cursor cursor = dataBase.rawQuery(sql, null);
	            cursor.moveToFirst();
	            Long l = cursor.getLong(0);
	            if(l != 0){
	            	String sql2 = "select * from UserInfo where id=?;";
	            	// Only the row with id 1 is read. If no row has that id, getString fails on
	            	// the empty cursor; the exception is logged and the cache comes back without
	            	// restore.
	            	Cursor cursor2 = dataBase.rawQuery(sql2, new String[]{"1"});
	            	cursor2.moveToFirst();
	                String nick = cursor2.getString(cursor2.getColumnIndex("nick"));
	                String headimg = cursor2.getString(cursor2.getColumnIndex("headimg"));
	                int bean = cursor2.getInt(cursor2.getColumnIndex("bean"));
	                int ticket =  cursor2.getInt(cursor2.getColumnIndex("ticket"));
	                String tocken = cursor2.getString(cursor2.getColumnIndex("tocken"));
	                int freemin = cursor2.getInt(cursor2.getColumnIndex("freeMin"));
	                String date = cursor2.getString(cursor2.getColumnIndex("date"));
	                // -1 marks a date that was never set. Text that is not a number throws here,
	                // so restore is skipped and the cache is returned as it was.
	                long d = -1;
	                if(date != null){
	                	d = Long.valueOf(date);
	                }
	                result.restore(nick, headimg, bean, ticket, tocken, freemin, d);
	            }
	            dbHelper.closeDatabase();
	        }catch (Exception e){
	            LogTool.e(e);
	        }
    	}
        return result;
     }
    
    /**
     * The whole method, including the init check, runs under the class lock; the check throws to
     * the caller. Records come back in cursor order, and a failure returns the records read so
     * far.
     */
    public static ArrayList<TransferRecord> getFileRecords(){
        synchronized (LocalDataDao.class) {
            if (capi == null || mContext == null) {
                throw new IllegalArgumentException("Source Dao is not inited? please init it first");
            }
            ArrayList<TransferRecord> rs = new ArrayList<TransferRecord>();
            try {
            	 SQLiteDatabase dataBase = dbHelper.openDatabase();
                 String sql = "select * from fileRecord;";
                 Cursor cursor = dataBase.rawQuery(sql, null);
                 cursor.moveToFirst();
                 while (!cursor.isAfterLast()) {
                	 //读取自增id，但记录中不使用
                	 @SuppressWarnings("unused")
					int id = cursor.getInt(cursor.getColumnIndex("id"));
                     long time = cursor.getLong(cursor.getColumnIndex("time"));
                     int action = cursor.getInt(cursor.getColumnIndex("action"));
                     // The isSuccess column goes into the third TransferRecord argument, the same
                     // slot insertFileRecord fills from getIsSuccess.
                     int type = cursor.getInt(cursor.getColumnIndex("isSuccess"));
                     String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                     String fileType = cursor.getString(cursor.getColumnIndex("fileType"));
                     TransferRecord result = new TransferRecord(time, action, type, filePath, fileType);
                     rs.add(result);
                     cursor.moveToNext();
                 }

                dbHelper.closeDatabase();
            }catch (Exception e){
                LogTool.e(e);
            }
            return rs;
        }
     }
    
    /**
     * A null record is ignored. All five fields are bound as strings, so a null path or type is
     * stored as "null", and time is written as decimal text that getFileRecords reads back with
     * getLong.
     */
    public static void insertFileRecord(TransferRecord record) {
        synchronized (LocalDataDao.class) {
        	if(record == null){
        		return;
        	}
            try {
                SQLiteDatabase dataBase = dbHelper.openDatabase();
                String sql = "select count(*)from fileRecord";
                Cursor cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                String sql2 = "insert into fileRecord(time, action, isSuccess, filePath, fileType)" +
                		" values(?,?,?,?,?);";
                dataBase.execSQL(sql2, new Object[]{String.valueOf(record.getTime()), String.valueOf(record.getAction()),
                		String.valueOf(record.getIsSuccess()), String.valueOf(record.getFilePath()),
                		String.valueOf(record.getFileType())});
                cursor.close();
                dbHelper.closeDatabase();
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
    } 
}

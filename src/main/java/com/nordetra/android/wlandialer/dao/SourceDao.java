/*
 * Stores app state in a local SQLite database through the shared DBOpenHelper: a one-row UserInfo
 * profile, a default account, a list of accounts, failed ad-track URLs, downloaded package names
 * and file-transfer records. On its normal path each method opens the database with getDatabase
 * and releases it with closeDatabase before returning, and most writers hold the SourceDao class
 * lock while they work. Several methods need init to have set mCapi and mContext first. Some throw
 * IllegalArgumentException straight to the caller; others throw it inside their try block, where
 * it is only logged. Other failures inside try blocks are logged with LogTool and swallowed, so
 * callers get null, an empty or partial list, or no change instead of an exception.
 */
package com.nordetra.android.wlandialer.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.entity.AdTrack;
import com.nordetra.android.wlandialer.entity.User;
import com.nordetra.android.wlandialer.tool.DBOpenHelper;
import com.nordetra.android.wlandialer.wifi.Account;
import com.nordetra.android.wlandialer.wifidirect.FileRecord;
import com.nordetra.wlandialer.Capi;

import java.util.ArrayList;

public class SourceDao {
	/**
	 * Taken once when the class loads; every method opens and closes the database through this one
	 * helper.
	 */
	private static DBOpenHelper mDbHelper = DBOpenHelper.getInstance();
	/**
	 * Set only by init; while it is null, the account, track and file-record methods refuse to
	 * run.
	 */
	private static Capi mCapi;
	
	private static Context mContext;
	/**
	 * Each call creates a new Capi and replaces the stored context, so a later call overrides an
	 * earlier one.
	 */
	public static void init(Context context){
		mCapi = new Capi();
		mContext = context;
	}
	
	/**
	 * Fills the caller's User in place from the UserInfo row with id 1 and returns that same
	 * object. A null argument returns null. On an empty table, or when any read fails, the user
	 * comes back without intUser having been called.
	 */
	public static User getUser(User user) {
		if(user == null)
			return null;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			db = mDbHelper.getDatabase();
			// 判断是否为空数据库
			String sql = "select count(*)from UserInfo";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			Long counts = cursor.getLong(0);
			
			if(counts != 0){
				// 读数据库数据
				String sql2 = "select * from UserInfo where id=?;";
				String[] selectionArgs2 = {"1"};
				cursor2 = db.rawQuery(sql2, selectionArgs2);
				// If no row has id 1, moveToFirst returns false and the following getString
				// throws; the catch logs it and the user stays unfilled.
				cursor2.moveToFirst();
				String nick = cursor2.getString(cursor2.getColumnIndex("nick"));
				String headImage = cursor2.getString(cursor2.getColumnIndex("headimg"));
				int bean = cursor2.getInt(cursor2.getColumnIndex("bean"));
				int ticket = cursor2.getInt(cursor2.getColumnIndex("ticket"));
				String tocken =  cursor2.getString(cursor2.getColumnIndex("tocken"));
				int freeMin =  cursor2.getInt(cursor2.getColumnIndex("freeMin"));
				// The date is kept as text. A null column becomes -1, and "12345" becomes 12345L.
				// Non-numeric text makes Long.valueOf throw, so intUser is not called.
				String dateStr =  cursor2.getString(cursor2.getColumnIndex("date"));
				long date;
				if(dateStr == null){
					date = -1L;
				}else{
					date = Long.valueOf(dateStr);
				}
				user.intUser(nick, headImage, bean, ticket, tocken, freeMin, date);
			}
		} catch (Exception e) {
			LogTool.e(e);
		} finally {
			// Each resource is released only if it was actually obtained, so a failure part-way
			// through still closes whatever was opened.
			if(cursor != null)
				cursor.close();
			if(cursor2 != null)
				cursor2.close();
			if(db != null)
				mDbHelper.closeDatabase();
		}
		
		return user;
	}
	
	/**
	 * Upsert pattern shared by the save methods below: count the UserInfo rows, insert a row
	 * holding only this column when there are none, otherwise update this column on every row,
	 * because the update has no where clause.
	 */
	public static void saveHeadImageUrl(String headImageUrl){
		try {
			// The lock keeps another writer from running its own count-then-insert between this
			// count and this write, which could otherwise leave two rows.
			synchronized (SourceDao.class) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from UserInfo";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				Long counts = cursor.getLong(0);
				
				if(counts == 0){
					db.execSQL("insert into UserInfo(headimg) values(?);",
							new Object[]{headImageUrl});
				}else{
					db.execSQL("update UserInfo set headimg=?;", new Object[]{headImageUrl});
				}
				cursor.close();
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void saveNick(String nick){
		try {
			synchronized (SourceDao.class) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from UserInfo";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				Long counts = cursor.getLong(0);
				
				if(counts == 0){
					db.execSQL("insert into UserInfo(nick) values(?);",
							new Object[]{nick});
				}else{
					db.execSQL("update UserInfo set nick=?;", new Object[]{nick});
				}
				cursor.close();
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void saveBean(int bean){
		try {
			synchronized (SourceDao.class) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from UserInfo";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				Long counts = cursor.getLong(0);
				
				// The int is concatenated into the SQL text. For example, bean 5 gives "update
				// UserInfo set bean=5;".
				if(counts == 0){
					db.execSQL("insert into UserInfo(bean) values(" 
							 	+ bean +");");
				}else{
					db.execSQL("update UserInfo set bean=" + bean +";");
				}
				cursor.close();
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void saveTocken(String tocken){
		try {
			synchronized (SourceDao.class) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from UserInfo";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				Long counts = cursor.getLong(0);
				
				if(counts == 0){
					db.execSQL("insert into UserInfo(tocken) values(?);",
							new Object[]{tocken});
				}else{
					db.execSQL("update UserInfo set tocken=?;", new Object[]{tocken});
				}
				cursor.close();
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void saveTickets(int tickets){
		try {
			synchronized (SourceDao.class) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from UserInfo";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				Long counts = cursor.getLong(0);
				
				if(counts == 0){
					// Unlike saveBean, the number is written inside quotes. For example, 3 gives
					// "update UserInfo set ticket='3';".
					db.execSQL("insert into UserInfo(ticket) values('" 
							 	+ tickets +"');");
				}else{
					db.execSQL("update UserInfo set ticket='" + tickets +"';");
				}
				cursor.close();
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void saveFreeMin(int freeMin){
		try {
			synchronized (SourceDao.class) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from UserInfo";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				Long counts = cursor.getLong(0);
				
				if(counts == 0){
					db.execSQL("insert into UserInfo(freeMin) values('" 
							 	+ freeMin +"');");
				}else{
					db.execSQL("update UserInfo set freeMin='" + freeMin +"';");
				}
				cursor.close();
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void saveDate(long date){
		try {
			synchronized (SourceDao.class) {
				// Stored as decimal text so getUser can parse it back with Long.valueOf; for
				// example -1 is stored as "-1".
				String dateStr =String.valueOf(date);
				
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from UserInfo";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				Long counts = cursor.getLong(0);
				
				if(counts == 0){
					db.execSQL("insert into UserInfo(date) values('" 
							 	+ dateStr +"');");
				}else{
					db.execSQL("update UserInfo set date='" + dateStr +"';");
				}
				cursor.close();
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * Throws to the caller if init has not run. Every row is read and each one replaces the last,
	 * so with several rows the last one read is returned. An empty table returns null.
	 */
	public static Account getDefaultAccount() {
		if(mCapi == null || mContext == null)
			throw new IllegalArgumentException("Source Dao is not inited? please init it first");
		
		Account account = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDbHelper.getDatabase();
			String sql = "select * from defaultAccount;";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String attribute = cursor.getString(cursor.getColumnIndex("attribute"));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				// The stored password column goes through mCapi.ad with the saved context, and
				// that result, not the raw column, is put into the Account.
				String decodePass = mCapi.ad(mContext, password);
				account = new Account(name, decodePass, attribute, id);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogTool.e(e);
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				mDbHelper.closeDatabase();
		}
		
		return account;
	}
	
	public static void saveDefaultAccount(Account account) {
		try {
			// This check sits inside the try, so a missing init is only logged and the method
			// returns having written nothing.
			if(mCapi == null || mContext == null)
				throw new IllegalArgumentException("Source Dao is not inited? please init it first");
			
			if(null != account){
				synchronized (SourceDao.class) {
					SQLiteDatabase db = mDbHelper.getDatabase();
					String sql = "select count(*)from defaultAccount";
					Cursor cursor = db.rawQuery(sql, null);
					cursor.moveToFirst();
					Long counts = cursor.getLong(0);
					// The count cursor is closed as soon as its value is read, before the write.
					cursor.close();
					// 加密帐号密码
					String password = mCapi.ae(mContext, account.getPassword());
					// 如果counts为0，则添加一个条目，
					// 否则更新条目（只应该有一条条目）
					if(counts == 0){
						db.execSQL("insert into defaultAccount(name, attribute, password) values(?,?,?);",
								new Object[]{account.getAccountName(),
										account.getAttribute(),
										password});
					}else{
						// No where clause, so every row in defaultAccount gets these values.
						db.execSQL("update defaultAccount set name=?,"
								+ "attribute=?,"
								+ "password=?",
								new Object[]{account.getAccountName(),
										account.getAttribute(),
										password});
					}
					
					mDbHelper.closeDatabase();
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * Removes the Track row whose id matches the one getFailedTracks read from the table; a null
	 * track is ignored.
	 */
	public static void deleteAdTrack(AdTrack track) {
		if(track == null)
			return;
		
		try {
			synchronized (SourceDao.class) {
				String whereClause = "id=?";
				String[] whereArgs = {String.valueOf(track.getId())};
				SQLiteDatabase db = mDbHelper.getDatabase();
				db.delete("Track", whereClause, whereArgs);
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * Returns every Track row as an AdTrack, never null. If reading fails part-way, the rows
	 * collected so far are returned. It does not take the class lock.
	 */
	public static ArrayList<AdTrack> getFailedTracks() {
		if(mCapi == null || mContext == null)
			throw new IllegalArgumentException("Source Dao is not inited? please init it first");
		
		ArrayList<AdTrack> trackUrls = new ArrayList<AdTrack>();
		try {
			SQLiteDatabase db = mDbHelper.getDatabase();
			String sql = "select * from Track;";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				trackUrls.add(new AdTrack(id, url));
				cursor.moveToNext();
			}
			cursor.close();
			mDbHelper.closeDatabase();
		} catch (Exception e) {
			LogTool.e(e);
		}
		
		return trackUrls;
	}
	
	
	/**
	 * Inserts a new row on every call without checking for duplicates, so the same URL saved twice
	 * gives two rows with different ids.
	 */
	public static void saveFailTrack(String trackUrl){
		try {
			synchronized (SourceDao.class) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				db.execSQL("insert into Track(url) values(?);",
						new Object[]{trackUrl});
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * Inserts the package name only when no row with that name exists, so under the lock each name
	 * is kept at most once.
	 */
	public static void saveDownloadedApp(String packagename){
		try {
			synchronized (SourceDao.class) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from downloadedApp "
						+ " where packagename=?;";
				// String.valueOf turns a null name into the text "null" for this lookup, while the
				// insert below binds the null itself.
				Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(packagename)});
				cursor.moveToFirst();
				Long counts = cursor.getLong(0);
				
				if(counts == 0){
					db.execSQL("insert into downloadedApp(packagename) values(?);",
							new Object[]{packagename});
				}
				cursor.close();
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * True when at least one row has this name. If the query fails, count stays 0 and the result
	 * is false.
	 */
	public static boolean queryDownloadedApp(String packagename){
		boolean result = false;
		synchronized (SourceDao.class) {
			long count = 0L;
			try {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select count(*)from downloadedApp "
						+ " where packagename=?;";
				Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(packagename)});
				cursor.moveToFirst();
				count = cursor.getLong(0);
				cursor.close();
	
				mDbHelper.closeDatabase();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
			result = count == 0?false:true;
		}
		
		return result;
	}
	
	/**
	 * Deletes every row with this package name; deleting a name that is not stored changes
	 * nothing.
	 */
	public static void deletedDownloadedApp(String packagename){
		try {
			synchronized (SourceDao.class) {
				String whereClause = "packagename=?";
				String[] whereArgs = {packagename};
				SQLiteDatabase db = mDbHelper.getDatabase();
				db.delete("downloadedApp", whereClause, whereArgs);
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * Throws to the caller if init has not run. Returns all Accounts rows in whatever order the
	 * query yields them; an empty table gives an empty list.
	 */
	public static ArrayList<Account> getAccounts() {
		if(mCapi == null || mContext == null)
			throw new IllegalArgumentException("Source Dao is not inited? please init it first");
		
		ArrayList<Account> accounts = new ArrayList<Account>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mDbHelper.getDatabase();
			String sql = "select * from Accounts;";
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String attribute = cursor.getString(cursor.getColumnIndex("attribute"));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				String decodePass = mCapi.ad(mContext, password);
				accounts.add(new Account(name, decodePass, attribute, id));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogTool.e(e);
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				mDbHelper.closeDatabase();
		}
		
		return accounts;
	}
	
	/**
	 * The init check is inside the try, so a missing init returns null. A null id, or an id with
	 * no row, makes a later call throw inside the try, which also returns null.
	 */
	public static Account getAccount(Integer id)
	{
		Account account = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			if(mCapi == null || mContext == null)
				throw new IllegalArgumentException("Source Dao is not inited? please init it first");
			
			db = mDbHelper.getDatabase();
			String sql = "select * from Accounts where id=?;";
			cursor = db.rawQuery(sql, new String[]{id.toString()});
			cursor.moveToFirst();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String attribute = cursor.getString(cursor.getColumnIndex("attribute"));
			String password = cursor.getString(cursor.getColumnIndex("password"));
			String decodePass = mCapi.ad(mContext, password);
			// The id comes from the argument, not from the row, which was found by that same id.
			account = new Account(name, decodePass, attribute, id.intValue());
		} catch (Exception e) {
			LogTool.e(e);
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null)
				mDbHelper.closeDatabase();
		}
		
		return account;
	}
	
	/**
	 * Uses the account name as the key. An account with a null or empty name is ignored, an
	 * existing row with the same name is updated, and otherwise a new row is inserted. Both paths
	 * store the password after mCapi.ae.
	 */
	public static void addAccount(Account account){
		try {
			if(mCapi == null || mContext == null)
				throw new IllegalArgumentException("Source Dao is not inited? please init it first");
			
			if(null != account){
				String name = account.getAccountName();
				if(null == name || TextUtils.isEmpty(name))
					return;
				
				// 加密帐号密码
				String password = mCapi.ae(mContext, account.getPassword());
				SQLiteDatabase db = mDbHelper.getDatabase();
				
				String sql = "select * from Accounts where name=?";
				String[] selectionArgs = {name};
				Cursor queryCursor = db.rawQuery(sql, selectionArgs);
				// 如果已经有此帐号则修改
				if(queryCursor.moveToFirst())
				{
					db.execSQL("update Accounts set name=?,"
							+ "attribute=?,"
							+ "password=? "
							+ "where name=?",
							new Object[]{name, account.getAttribute(), password, name});
					queryCursor.close();
				}
				// 否则添加
				else{
					String sql2 = "select count(*)from Accounts";
					Cursor cursor = db.rawQuery(sql2, null);
					cursor.moveToFirst();
					
					db.execSQL("insert into Accounts(name, attribute, password) values(?,?,?);",
							new Object[]{name,
									account.getAttribute(),
									password});
					cursor.close();
					queryCursor.close();
				}
				
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}	
	}
	
	/**
	 * Matches by id rather than name, so it can rename an account. The id is concatenated into the
	 * SQL as a decimal number, and an id with no row changes nothing. Unlike deleteAccount, it
	 * does not take the class lock.
	 */
	public static void updateAccount(Account account){
		try {
			if(mCapi == null || mContext == null)
				throw new IllegalArgumentException("Source Dao is not inited? please init it first");
			
			if(null != account){
				String name = account.getAccountName();
				
				if(null == name || TextUtils.isEmpty(name))
					return;
				
				// 加密帐号密码
				String password = mCapi.ae(mContext, account.getPassword());
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql2 = "select count(*)from Accounts";
				Cursor cursor = db.rawQuery(sql2, null);
				cursor.moveToFirst();
				
				db.execSQL("update Accounts set name=?,"
						+ "attribute=?,"
						+ "password=? "
						+ "where id=" + String.valueOf(account.getId()),
						new Object[]{name, account.getAttribute(), password});
				cursor.close();
				
				mDbHelper.closeDatabase();
					
			}
		} catch (Exception e) {
			LogTool.e(e);
		}		
	}
	
	/**
	 * Deletes by name, so every row carrying this account's name is removed.
	 */
	public static void deleteAccount(Account account){
		try {
			synchronized (SourceDao.class) {
				String whereClause = "name=?";
				String[] whereArgs = {account.getAccountName()};
				SQLiteDatabase db = mDbHelper.getDatabase();
				db.delete("Accounts", whereClause, whereArgs);
				mDbHelper.closeDatabase();
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	/**
	 * Appends one fileRecord row per call. All five fields go through String.valueOf and are bound
	 * as text; for example, a successful record binds isSuccess as "true". A null record is
	 * ignored.
	 */
	public static void addFileRecord(FileRecord record){
		try {
			synchronized (SourceDao.class) {
				if(null != record){
					SQLiteDatabase db = mDbHelper.getDatabase();
					
					String sql2 = "select count(*)from fileRecord";
					Cursor cursor = db.rawQuery(sql2, null);
					cursor.moveToFirst();
					
					db.execSQL("insert into fileRecord(time, action, isSuccess, filePath, fileType) values(?,?,?,?,?);",
							new Object[]{String.valueOf(record.getTime()),
									String.valueOf(record.getAction()),
									String.valueOf(record.isSuccess()),
									String.valueOf(record.getFilePath()),
									String.valueOf(record.getFileType())});
					cursor.close();	
					mDbHelper.closeDatabase();
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}	
	}
		
	/**
	 * The whole method, including the init check, runs under the class lock, so a missing init
	 * throws to the caller. It returns all fileRecord rows as FileRecord objects, with isSuccess
	 * read back through getInt.
	 */
	public static ArrayList<FileRecord> getFileRecords() {
		synchronized (SourceDao.class) {
			if(mCapi == null || mContext == null)
				throw new IllegalArgumentException("Source Dao is not inited? please init it first");
			
			ArrayList<FileRecord> records = new ArrayList<FileRecord>();
			try {
				SQLiteDatabase db = mDbHelper.getDatabase();
				String sql = "select * from fileRecord;";
				Cursor cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					cursor.getInt(cursor.getColumnIndex("id"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					int action = cursor.getInt(cursor.getColumnIndex("action"));
					int isSuccess = cursor.getInt(cursor.getColumnIndex("isSuccess"));
					String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
					String fileType = cursor.getString(cursor.getColumnIndex("fileType"));
	
					FileRecord record = new FileRecord(time, action, isSuccess, filePath, fileType);
					records.add(record);
					
					cursor.moveToNext();
				}
				cursor.close();
				mDbHelper.closeDatabase();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
			return records;
		}
	}
}

/*
 * Stores accounts, downloads and push messages in a local SQLite database and rebuilds its tables
 * across schema versions. Account strings (phone number, city, password, roaming password) are
 * written through crypto.ae in encryptedAccountCopy and read back through crypto.ad in
 * decryptAccountFields. Queries that filter on phoneNum therefore pass the lookup value through
 * crypto.ae first. SQLiteOpenHelper drives onCreate and onUpgrade, while migrateDatabase is a
 * separate public step that rebuilds the account and download tables in one transaction. Most
 * public methods open the database, do one operation and close it again.
 */
package com.nordetra.android.wlandialer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nordetra.wlan.core.account.Account;
import com.nordetra.android.wlandialer.bean.Download;
import com.nordetra.android.wlandialer.bean.PushMessage2;
import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.wlandialer.Capi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The class of DbHelper.
 */
public class DbHelper extends SQLiteOpenHelper {
	private Context context;

	private Capi crypto = new Capi();

	/** * Constructor of DbHelper */
	public DbHelper(Context context) {
		// Version 6: opening a database file with a lower version runs onUpgrade, with that
		// version passed as old.
		super(context, "wlandialer_db", null, 6);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Every table uses IF NOT EXISTS, so a repeated call only adds missing tables and
			// keeps existing rows, and onUpgrade relies on this. The account table created here
			// has no roampwd column; migrateDatabase adds it.
			db.execSQL("Create table IF NOT EXISTS  wlandialer_message(" +
					"_id integer primary key autoincrement," +
					"title text," +
					"detail text," +
					"time text );"
			);
			db.execSQL("Create table IF NOT EXISTS  wlandialer_account(" +
					"_id integer primary key autoincrement," +
					"phoneNum text," +
					"pwd text," +
					"ssid text," +
					"pindex text," +
					"city text," +
					"gift text );"
			);
			db.execSQL("Create table IF NOT EXISTS  wlandialer_poster(" +
					"_id integer primary key autoincrement," +
					"img text," +//图片地址
					"time BIGINT," +  //操作时间
					"conent text," +
					"pf text," + 
                    "des text," + 
					"local text );" 
			);
			db.execSQL("Create table IF NOT EXISTS  wlandialer_level(" +
					"_id integer primary key autoincrement," +
					"description text," +//描述
					"mid integer," +
					"level integer," + //等级
					"img text," +
                    "maxLevelPoints integer," + //最大积分
					"minLevelPoints integer," +//最小积分
					"validity text," +//有效期
					"levelName text );" //等级名称
			);
			db.execSQL("Create table IF NOT EXISTS  wlandialer_push(" +
					"_id integer primary key autoincrement," +
					"nid text," +
					"type integer," +
					"title text," +
					"url text," +
					"content text );"
			);
			db.execSQL("Create table IF NOT EXISTS  wlandialer_download(" +
					"_id integer primary key autoincrement," +
					"url text," +
					"title title," +
					"path text," +
					"size integer," +
					"state integer," +
					"time BIGINT );"
			);
		} catch (Exception e) {
			// A failing statement skips the remaining CREATEs and is only printed, so later tables
			// can be missing.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int newVersion) {
		// For versions 4 and 5 onCreate only adds missing tables and drops nothing.
		if (old == 4 || old == 5) {
			onCreate(db);
		} else {
			// Holds the old accounts while their table is dropped and recreated. Any old version
			// other than 1 to 5 leaves this list empty, so the account table comes back empty.
			List<Account> copyList = new ArrayList<Account>();
			Cursor c = null;
			if (old == 1) {
				c = db.query("wlandialer_account", null, null, null, null, null, " _id desc");
				if (c != null) {
					while (c.moveToNext()) {
						Account account = new Account();
						account.id = c.getInt(0);
						account.phoneNum = c.getString(1);
						account.pwd = c.getString(2);
						// In this layout column 3 is read as pindex and no SSID is read, so every
						// account gets the fixed SSID literal.
						account.pindex = c.getInt(3);
						account.ssid = "ChinaNet";
						account.gift = false;

						CustomerManager.getInstance();
						// The city is taken from the CustomerManager match for the phone number
						// and stays unset when there is no match.
						CustomerManager.CustomerInfo ci = CustomerManager.findByPhone(account.phoneNum);
						if (ci != null) {
							account.city = ci.city;
						}
						copyList.add(account);
					}
					c.close();
				}
			} else if (old == 2) {
				c = db.query("wlandialer_account", null, null, null, null, null, " _id desc");
				if (c != null) {
					while (c.moveToNext()) {
						Account account = new Account();
						account.id = c.getInt(0);
						account.phoneNum = c.getString(1);
						account.pwd = c.getString(2);
						// Here column 3 is the SSID and column 4 is pindex, and the city is looked
						// up only for the fixed SSID literal.
						account.pindex = c.getInt(4);
						account.ssid = c.getString(3);
						account.gift = false;
						if ("ChinaNet".equals(account.ssid)) {
							CustomerManager.getInstance();
							CustomerManager.CustomerInfo ci = CustomerManager.findByPhone(account.phoneNum);
							if (ci != null) {
								account.city = ci.city;
							}
						}
						copyList.add(account);
					}
					c.close();
				}
			} else if (old == 3) {
				c = db.query("wlandialer_account", null, null, null, null, null, " _id desc");
				if (c != null) {
					while (c.moveToNext()) {
						Account account = new Account();
						account.id = c.getInt(0);
						String phoneNum = c.getString(1);
						String decodePhone = NetworkUtil.decode(phoneNum);
						// The decoded values are used only if the decoded phone is non-empty and
						// holds nothing but letters, digits, '+', '/' or '='; otherwise the raw
						// strings are kept.
						if (!TextUtils.isEmpty(decodePhone) && Pattern.matches("^[A-Za-z0-9+/=]*$", decodePhone)) {
							account.phoneNum = decodePhone;
							account.pwd = NetworkUtil.decode(c.getString(2));
							account.ssid = c.getString(3);
							account.pindex = c.getInt(4);
							account.gift = c.getInt(6) != 0;
							account.city = NetworkUtil.decode(c.getString(5));
						} else {
							account.phoneNum = phoneNum;
							account.pwd = c.getString(2);
							account.ssid = c.getString(3);
							account.pindex = c.getInt(4);
							account.gift = c.getInt(6) != 0;
							account.city = c.getString(5);
						}
						copyList.add(account);
					}
					c.close();
				}
			}
			// The message table is dropped as well, and onCreate recreates it empty.
			db.execSQL(" DROP TABLE IF EXISTS wlandialer_account");
			db.execSQL(" DROP TABLE IF EXISTS wlandialer_message");
			onCreate(db);

			// All reinserts share one transaction. _id is not written, so rows get fresh ids in
			// copyList order, which puts the highest old id first because of the descending query.
			db.beginTransaction();
			for (Account account : copyList) {
				Account copy = encryptedAccountCopy(account);
				ContentValues values = new ContentValues();
				values.put("phoneNum", copy.phoneNum);
				values.put("pwd", copy.pwd);
				values.put("pindex", copy.pindex);
				values.put("ssid", copy.ssid);
				values.put("city", copy.city);
				values.put("gift", copy.gift ? 1 : 0);
				db.insert("wlandialer_account", null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Builds a new Account whose four string fields hold crypto.ae results and whose other fields
	 * are copied, leaving the input unchanged. Null input gives null.
	 */
	private Account encryptedAccountCopy(Account account) {
		if (account != null) {
			Account copy = new Account();
			copy.phoneNum = crypto.ae(context, account.phoneNum);
			copy.city = crypto.ae(context, account.city);
			copy.pwd = crypto.ae(context, account.pwd);
			copy.roampwd = crypto.ae(context, account.roampwd);

			copy.gift = account.gift;
			copy.id = account.id;
			copy.pindex = account.pindex;
			copy.ssid = account.ssid;

			return copy;
		}
		return null;
	}

	public final long saveDownload(Download d) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// An id of -1 marks an unsaved download, which is inserted; d.id then takes the new row
		// id, or stays -1 if the insert fails. Inserted rows get no time value.
		if (d.id == -1) {
			values.put("path", d.path);
			values.put("size", d.total);
			values.put("state", d.state);
			values.put("title", d.title);
			values.put("url", d.url);
			d.id = (int) db.insert("wlandialer_download", null, values);
		} else {
			String where = "_id=?";
			String[] args = new String[] {
				Long.toString(d.id)
			};
			values.put("path", d.path);
			values.put("size", d.total);
			values.put("state", d.state);
			values.put("title", d.title);
			values.put("url", d.url);
			// Only updates stamp time, in milliseconds, which getExpiredDownloads compares
			// against.
			values.put("time", System.currentTimeMillis());
			db.update("wlandialer_download", values, where, args);
		}
		db.close();
		return d.id;
	}

	public final void deleteDownloads(List<Download> list) {
		SQLiteDatabase sd = getWritableDatabase();
		sd.beginTransaction();
		// All deletes share one transaction. An exception stops the loop, but the transaction is
		// still marked successful, so earlier deletes are committed.
		try {
			for (Download d : list) {
				String where = "_id=?";
				String[] args = new String[] {
					new StringBuilder(String.valueOf(d.id)).toString()
				};
				sd.delete("wlandialer_download", where, args);
			}
		} catch (Exception e) {
		}
		sd.setTransactionSuccessful();
		sd.endTransaction();
		sd.close();
	}

	public final List<Download> getExpiredDownloads() {
		SQLiteDatabase sd = getReadableDatabase();
		List<Download> list = new ArrayList<Download>();
		Cursor c = sd.query("wlandialer_download", null, "time< ?", new String[] {
			System.currentTimeMillis() - 172800000 + ""
		}, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Download down = new Download();
			// Column positions follow the onCreate order: _id, url, title, path, size, state,
			// time; time is not read back.
			down.id = c.getInt(0);
			down.url = c.getString(1);
			down.title = c.getString(2);
			down.path = c.getString(3);
			down.total = c.getInt(4);
			down.state = c.getInt(5);
			list.add(down);
			c.moveToNext();
		}
		c.close();
		sd.close();
		return list;
	}

	public final void savePushMessages(List<PushMessage2> msgs) {
		SQLiteDatabase sd = getWritableDatabase();
		try {
			if (msgs == null || msgs.size() == 0) {
				return;
			}
			for (PushMessage2 m : msgs) {
				ContentValues values = new ContentValues();
				values.put("content", m.content);
				values.put("nid", m.nid);
				values.put("title", m.title);
				values.put("type", m.type);
				values.put("url", m.url);
				// Each message keeps its new row id, which deletePushMessage later matches on.
				m.id = sd.insert("wlandialer_push", null, values);
			}
			sd.close();
		} catch (Exception e) {
			sd.close();
		}
	}

	public final void deletePushMessage(PushMessage2 msg) {
		SQLiteDatabase sd = getWritableDatabase();
		String where = "_id=?";
		String[] args = new String[] {
			new StringBuilder(String.valueOf(msg.id)).toString()
		};
		try {
			sd.delete("wlandialer_push", where, args);
		} catch (SQLException e) {
		}
		sd.close();
	}

	public final List<PushMessage2> getPushMessages() {
		List<PushMessage2> list = new ArrayList<PushMessage2>();
		SQLiteDatabase sd = getReadableDatabase();
		// Returns only type 2 messages, with the newest row id first.
		Cursor c = sd.query("wlandialer_push", null, "type=? ", new String[] {
			"2"
		}, null, null, "_id desc");
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				PushMessage2 msg = new PushMessage2();
				msg.id = c.getLong(0);
				msg.nid = c.getString(1);
				msg.type = c.getInt(2);
				msg.title = c.getString(3);
				msg.url = c.getString(4);
				msg.content = c.getString(5);
				list.add(msg);
				c.moveToNext();
			}
			c.close();
			sd.close();
		} catch (Exception e) {
			c.close();
			sd.close();
		}
		return list;
	}

	/**
	 * Replaces the four string fields in place with crypto.ad results, mirroring the fields
	 * encryptedAccountCopy transforms.
	 */
	private void decryptAccountFields(Account account) {
		if (account != null) {
			account.phoneNum = crypto.ad(context, account.phoneNum);
			account.city = crypto.ad(context, account.city);
			account.pwd = crypto.ad(context, account.pwd);
			account.roampwd = crypto.ad(context, account.roampwd);
		}
	}

	/**
	 * Returns the first account with this phone, the fixed SSID literal and the given gift flag.
	 * An empty phone returns null before any query. The phone goes through crypto.ae so that it is
	 * compared in the form encryptedAccountCopy stores.
	 */
	public final Account findAccount(String phone, boolean isGift) {
		SQLiteDatabase sd = getReadableDatabase();
		Account account = null;
		Cursor c = null;
		try {
			if (TextUtils.isEmpty(phone)) {
				return null;
			}
			c = sd.query("wlandialer_account", null, "phoneNum=? and ssid=? and gift=?", new String[] {
				crypto.ae(context, phone), "ChinaNet", isGift ? "1" : "0"
			}, null, null, null);
			if (c.moveToFirst()) {
				account = new Account();
				account.phoneNum = c.getString(1);
				account.pwd = c.getString(2);
				// Column 7 is roampwd, the column that migrateDatabase appends.
				account.roampwd = c.getString(7);
				account.city = c.getString(5);
				decryptAccountFields(account);
				account.ssid = c.getString(3);
				account.pindex = c.getInt(4);
				account.gift = c.getInt(6) != 0;
				account.id = c.getInt(0);
			}
			c.close();
			sd.close();
			return account;
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null) {
				c.close();
			}
			sd.close();
		}
		return account;
	}

	/**
	 * Any exception is swallowed, so null means either no such row or a failed query.
	 */
	public final Account getAccountById(String id) {
		SQLiteDatabase sd = getReadableDatabase();
		Cursor c = null;
		Account account = null;
		try {
			c = sd.query("wlandialer_account", null, "_id=?", new String[] {
				id
			}, null, null, null);
			if (c.moveToFirst()) {
				account = new Account();
				account.phoneNum = c.getString(1);
				account.pwd = c.getString(2);
				account.city = c.getString(5);
				account.roampwd = c.getString(7);
				decryptAccountFields(account);
				account.ssid = c.getString(3);
				account.pindex = c.getInt(4);
				account.gift = c.getInt(6) != 0;
				account.id = c.getInt(0);
			}
		} catch (Exception e) {
		}
		if (c != null) {
			c.close();
		}
		sd.close();
		return account;
	}

	/**
	 * Returns every account with this SSID in ascending id order. After an exception, the accounts
	 * read so far are still returned.
	 */
	public final List<Account> getAccountsBySsid(String ssid) {
		List<Account> list = new ArrayList<Account>();
		SQLiteDatabase sd = getReadableDatabase();
		Cursor c = null;
		try {
			c = sd.query("wlandialer_account", null, "ssid=?", new String[] {
				ssid
			}, null, null, " _id asc");
			if (c != null) {
				while (c.moveToNext()) {
					Account account = new Account();
					account.phoneNum = c.getString(1);
					account.pwd = c.getString(2);
					account.city = c.getString(5);
					account.roampwd = c.getString(7);
					decryptAccountFields(account);

					account.ssid = c.getString(3);
					account.pindex = c.getInt(4);
					account.gift = c.getInt(6) != 0;
					account.id = c.getInt(0);
					list.add(account);
				}
				c.close();
			}
			sd.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			sd.close();
		}
		return list;
	}

	/**
	 * Returns the new row id. It returns -1 for null input, an exception or a failed insert, and
	 * -2 when a non-gift account's phone already has a non-gift row under the fixed SSID. Gift
	 * accounts skip this check.
	 */
	public final long insertAccount(Account account) {
		SQLiteDatabase sd;
		if (account != null) {
			if (account.gift || findAccount(account.phoneNum, false) == null) {
				sd = getWritableDatabase();
				try {
					ContentValues values = new ContentValues();
					Account copy = encryptedAccountCopy(account);
					values.put("phoneNum", copy.phoneNum);
					values.put("pwd", copy.pwd);
					values.put("pindex", copy.pindex);
					values.put("ssid", copy.ssid);
					values.put("gift", copy.gift ? 1 : 0);
					values.put("city", copy.city);
					values.put("roampwd", copy.roampwd);
					long result = sd.insert("wlandialer_account", null, values);
					sd.close();
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					sd.close();
				}
			} else {
				return -2;
			}
		}
		return -1;
	}

	public final void deleteAccountsBySsid(String ssid) {
		SQLiteDatabase sd = getWritableDatabase();
		String where = "ssid=?";
		String[] args = new String[] {
			ssid
		};
		try {
			sd.delete("wlandialer_account", where, args);
		} catch (SQLException e) {
		}
		sd.close();
	}

	public final void deleteAccount(int id) {
		SQLiteDatabase sd = getWritableDatabase();
		String where = "_id=?";
		String[] args = new String[] {
			Integer.toString(id)
		};
		try {
			sd.delete("wlandialer_account", where, args);
		} catch (SQLException e) {
		}
		sd.close();
	}

	public final void updateAccount(Account account) {
		SQLiteDatabase sd = getWritableDatabase();
		String where = "_id=?";
		String[] args = new String[] {
			Integer.toString(account.id)
		};
		Account copy = encryptedAccountCopy(account);
		ContentValues values = new ContentValues();
		values.put("phoneNum", copy.phoneNum);
		// Only one password column is written: pwd when the transformed roampwd is empty,
		// otherwise roampwd, which leaves pwd unchanged. The test looks at the crypto.ae result,
		// not the raw field.
		if (TextUtils.isEmpty(copy.roampwd)) {
			values.put("pwd", copy.pwd);
		} else {
			values.put("roampwd", copy.roampwd);
		}
		values.put("pindex", copy.pindex);
		values.put("ssid", copy.ssid);
		values.put("gift", copy.gift ? 1 : 0);
		values.put("city", copy.city);
		try {
			sd.update("wlandialer_account", values, where, args);
		} catch (SQLException e) {
		}
		sd.close();
	}

	/**
	 * Matches rows by the transformed phone number instead of _id. It never writes gift, and it
	 * does nothing for null or an empty phone.
	 */
	public final void updateAccountByPhone(Account account) {
		if (account != null && !TextUtils.isEmpty(account.phoneNum)) {
			SQLiteDatabase sd = getWritableDatabase();
			Account copy = encryptedAccountCopy(account);
			String where = "phoneNum=?";
			String[] args = new String[] {
				copy.phoneNum
			};
			ContentValues values = new ContentValues();
			values.put("pindex", copy.pindex);
			values.put("ssid", copy.ssid);
			values.put("phoneNum", copy.phoneNum);
			values.put("city", copy.city);
			if (TextUtils.isEmpty(copy.roampwd)) {
				values.put("pwd", copy.pwd);
			} else {
				values.put("roampwd", copy.roampwd);
			}
			try {
				sd.update("wlandialer_account", values, where, args);
			} catch (SQLException e) {
			}
			sd.close();
		}
	}

	public final void migrateDatabase() {
		String oldName = "wlandialer_account_temp";
		String oldName2 = "wlandialer_download_temp";
		SQLiteDatabase db = getWritableDatabase();
		// Every step shares one transaction. Any exception skips setTransactionSuccessful, so
		// endTransaction rolls everything back and firstLoad is not written.
		try {
			db.beginTransaction();
			StringBuilder builder = new StringBuilder("ALTER TABLE ");
			builder.append("wlandialer_account");
			builder.append(" RENAME TO ");
			builder.append(oldName);
			// The account table is rebuilt by rename, recreate with roampwd, copy and drop. Each
			// _id is kept, and the copied rows get an empty roampwd.
			db.execSQL(builder.toString());
			db.execSQL("Create table IF NOT EXISTS  wlandialer_account(" +
					"_id integer primary key autoincrement," +
					"phoneNum text," +
					"pwd text," +
					"ssid text," +
					"pindex text," +
					"city text," +
					"gift text," +
					"roampwd text );"
			);
			builder = new StringBuilder("INSERT INTO ");
			builder.append("wlandialer_account");
			builder.append(" (_id,phoneNum,pwd,ssid,pindex,city,gift,roampwd) ");
			builder.append(" SELECT _id,phoneNum,pwd,ssid,pindex,city,gift,");
			builder.append("''" + " FROM ");
			builder.append(oldName);
			db.execSQL(builder.toString());
			builder = new StringBuilder("DROP TABLE IF EXISTS ");
			builder.append(oldName);
			db.execSQL(builder.toString());

			// The download table is rebuilt only when it lacks a path column, with the old
			// location values copied into path.
			if (!hasColumn(db, "wlandialer_download", "path")) {
				builder = new StringBuilder("ALTER TABLE ");
				builder.append("wlandialer_download");
				builder.append(" RENAME TO ");
				builder.append(oldName2);
				db.execSQL(builder.toString());
				
				db.execSQL("Create table IF NOT EXISTS  wlandialer_download(" +
						"_id integer primary key autoincrement," +
						"url text," +
						"title title," +
						"path text," +
						"size integer," +
						"state integer," +
						"time BIGINT );"
				);

				builder = new StringBuilder("INSERT INTO ");
				builder.append("wlandialer_download");
				builder.append(" (_id,url,title,path,size,state,time) ");
				builder.append(" SELECT _id,url,title,location,size,state,time");
				builder.append(" FROM ");
				builder.append(oldName2);
				db.execSQL(builder.toString());
				builder = new StringBuilder("DROP TABLE IF EXISTS ");
				builder.append(oldName2);
				db.execSQL(builder.toString());
			}

			db.setTransactionSuccessful();
			context.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("firstLoad", false).commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		boolean result = false;
		Cursor c = null;
		try {
			// LIMIT 0 fetches no rows but still exposes the column names. Any exception, such as
			// an unknown table, yields false.
			c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			if (c == null || c.getColumnIndex(column) == -1) {
				return false;
			}
			result = true;
			return result;
		} catch (Exception e) {
			return result;
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}
}

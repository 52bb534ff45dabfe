/*
 * Stores the app's local data in one SQLite database: dialer accounts, messages, one-row text
 * caches (navigation, news, fast tabs, app wall, exchange, sign ad), image caches keyed by URL,
 * and per-day sign records. Callers reach a shared instance through getInstance, either through
 * the static helpers that take a Context or through the instance methods. The static single-row,
 * sign and image helpers and the account methods all serialize on the static mLock, and each one
 * opens the database and closes it before returning. Account phone, city and password values pass
 * through capi.ae before being written and through capi.ad after being read, while ssid, index,
 * gift and id are stored unchanged. onCreate builds all fifteen tables, onUpgrade migrates older
 * schemas, and upgradeTables rebuilds the account table with a roampwd column and the download
 * table with a path column.
 */
package com.nordetra.android.wlandialer.tool;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.entity.WhetherSigned;
import com.nordetra.api.ctwifi.timecard.Account;
import com.nordetra.wlandialer.Capi;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SQLiteOpenHelper calls onCreate when the database file is first opened and onUpgrade when the
 * stored schema version is lower than DATABASE_VERSION.
 */
public class DbHelper extends SQLiteOpenHelper{
	
	private static final String TAG = "DbHelper";
	
	/**
	 * Static monitor shared by the static helpers and every instance, so reads and writes from
	 * different threads run one at a time, whichever DbHelper object they go through.
	 */
	private static Object mLock = new Object();
	
	/**
	 * Context passed to capi.ae and capi.ad and used by upgradeTables for SharedPreferences; for
	 * the shared instance it is the Context given on the first getInstance call.
	 */
	private Context mContext;
	
	/**
	 * Shared instance returned by getInstance; once set it is kept for the life of the process,
	 * and later Context arguments are ignored.
	 */
	private static DbHelper mDbHelper;
	
	/**
	 * The method is already synchronized on the class, so the inner null check under the same
	 * class monitor always sees the value set by any earlier call, and only the first caller
	 * constructs the helper.
	 */
	public static synchronized DbHelper getInstance(Context context) {
		
		if(mDbHelper == null){
			synchronized (DbHelper.class) {
				if(mDbHelper == null){
					mDbHelper = new DbHelper(context);
				}
			}
		}
		
		return mDbHelper;
		
	}
	
	private static final String DATABASE_NAME = "wlandialer_db";
	/**
	 * Versions 1, 2 and 4 to 9 each have a migration path in onUpgrade; any other lower version
	 * takes the drop-and-recreate path there.
	 */
	private static final int DATABASE_VERSION = 10;
	private static final String TABLE_NAME_MESSAGE = "wlandialer_message";
	private static final String TABLE_NAME_ACCOUNT = "wlandialer_account";
	private static final String TABLE_NAME_POSTER = "wlandialer_poster";
	private static final String TABLE_NAME_LEVEL = "wlandialer_level";
	private static final String TABLE_NAME_PUSH = "wlandialer_push";
	private static final String TABLE_NAME_DOWNLOAD = "wlandialer_download";
	private static final String TABLE_NAME_NAVIGATION = "wlandialer_navigation";
	private static final String TABLE_NAME_NAVIGATION_IMAGE = "wlandialer_navigation_image";
	/**
	 * SQLite's own table that records the last AUTOINCREMENT id for each table; the clear methods
	 * reset it so that ids start again at 1.
	 */
	private static final String TABLE_NAME_SQLITE_SEQUENCE = "sqlite_sequence";
	private static final String TABLE_NAME_NEWS = "wlandialer_news";
	private static final String TABLE_NAME_FASTTABS = "wlandialer_fasttabs";
	private static final String TABLE_NAME_NEWS_IMAGE = "wlandialer_news_image";
	private static final String TABLE_NAME_APPWALL = "wlandialer_appwall";
	private static final String TABLE_NAME_EXCHANGE = "wlandialer_exchange";
	private static final String TABLE_NAME_SIGN = "wlandialer_sign";
	private static final String TABLE_NAME_SIGN_AD = "wlandialer_ad";
	
	/**
	 * Column 0 of every table, an AUTOINCREMENT key, so the first row inserted into an empty,
	 * never-used table gets id 1.
	 */
	private static final String FIELD_ID = "_id";
	
	private static final String FIELD_ACC_PHONENUM = "phoneNum";
	private static final String FIELD_ACC_PWD = "pwd";
	/**
	 * Holds Account.index, although the column is named pindex and declared text.
	 */
	private static final String FIELD_ACC_TIME = "pindex";
	private static final String FIELD_ACC_SSID = "ssid";
	private static final String FIELD_ACC_CITY = "city";
	/**
	 * Written as 1 or 0; the column is declared text, so SQLite stores these as '1' and '0', which
	 * is why getAccountByPhoneNum matches it with string arguments.
	 */
	private static final String FIELD_ACC_GIFT = "gift";
	/**
	 * Absent from the table that onCreate builds; only the layout built by upgradeTables has it,
	 * at column index 7.
	 */
	private static final String FIELD_ACC_ROAMPWD ="roampwd";
	
	private static final String FIELD_MES_TITLE = "title";
	private static final String FIELD_MSG_DETAIL = "detail";
	private static final String FIELD_MSG_TIME = "time";
	
	
	private static final String FIELD_PST_IMGURL = "img";
	/**
	 * Shares the column name time with the message and download tables, but here the column is
	 * declared BIGINT.
	 */
	private static final String FIELD_PST_TS = "time";
	private static final String FIELD_PST_CONTENT_URL = "conent";
	private static final String FIELD_PST_PLATFORM = "pf";
	private static final String FIELD_PST_DES = "des";
	private static final String FIELD_PST_LOCAL = "local";
	
	private static final String FIELD_LEVEL_DES = "description";
	private static final String FIELD_LEVEL_MID = "mid";
	private static final String FIELD_LEVEL_LEVEL = "level";
	private static final String FIELD_LEVEL_IMG = "img";
	private static final String FIELD_LEVEL_MAX = "maxLevelPoints";
	private static final String FIELD_LEVEL_MIN = "minLevelPoints";
	private static final String FIELD_LEVEL_VALIDY = "validity";
	private static final String FIELD_LEVEL_NAME = "levelName";
	
	private static final String FIELD_PUSH_NID = "nid";
	private static final String FIELD_PUSH_TYPE = "type";
	private static final String FIELD_PUSH_TITLE = "title";
	private static final String FIELD_PUSH_URL = "url";
	private static final String FIELD_PUSH_CONTENT = "content";
	
	private static final String FIELD_DOWNLOAD_URL = "url";
	private static final String FIELD_DOWNLOAD_TITLE = "title";
	/**
	 * Current name of the download path column; upgradeTables copies an older column named
	 * location into it when path is missing.
	 */
	private static final String FIELD_DOWNLOAD_LOCATION = "path";
	private static final String FIELD_DOWNLOAD_SIZE = "size";
	private static final String FIELD_DOWNLOAD_STATE = "state";
	private static final String FIELD_DOWNLOAD_TIME = "time";
	
	private static final String FIELD_NEWS_TEXT = "news";
	private static final String FIELD_NEWS_IMAGE_URL = "url";
	private static final String FIELD_NEWS_IMAGE_IMG = "image";
	
	private static final String FIELD_FASTTABS_TEXT = "news";
	
	private static final String FIELD_NAVIGATION_TEXT = "navigation";
	private static final String FIELD_NAVIGATION_IMAGE_URL = "url";
	private static final String FIELD_NAVIGATION_IMAGE_IMG = "image";
	
	private static final String FIELD_APPWALL_TEXT = "appwall";
	private static final String FIELD_EXCHANGE_TEXT = "exchange";
	
	private static final String FIELD_SIGN_DAY = "day";
	private static final String FIELD_SIGN_MONTH = "month";
	private static final String FIELD_SIGN_WHETHER = "whetherSign";
	
	private static final String FIELD_SIGN_AD_URL = "url";
	
	/**
	 * One Capi per helper; its ae and ad calls transform the account fields on the way into and
	 * out of the database.
	 */
	private Capi capi = new Capi();
	/**
	 * Public, so other code can create instances besides the shared one; every instance still
	 * locks on the same static mLock.
	 */
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * Every statement uses IF NOT EXISTS, so onUpgrade can call this again on an existing database
	 * to add only the tables that are missing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql_message = "Create table IF NOT EXISTS  "+TABLE_NAME_MESSAGE+"("+
				FIELD_ID  + " integer primary key autoincrement,"+
				FIELD_MES_TITLE+" text,"+
				FIELD_MSG_DETAIL +" text,"+
				FIELD_MSG_TIME+" text "+
				");";
		// Column order here sets the cursor indexes that the account readers use: _id 0, phoneNum
		// 1, pwd 2, ssid 3, pindex 4, city 5, gift 6.
		String sql_account = "Create table IF NOT EXISTS  "+TABLE_NAME_ACCOUNT+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_ACC_PHONENUM+" text,"+
				FIELD_ACC_PWD+" text,"+
				FIELD_ACC_SSID+" text,"+
				FIELD_ACC_TIME+" text,"+
				FIELD_ACC_CITY + " text,"+
				FIELD_ACC_GIFT + " text "+
				");";
		String sql_poster = "Create table IF NOT EXISTS  "+TABLE_NAME_POSTER+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_PST_IMGURL+" text,"+
				FIELD_PST_TS+" BIGINT,"+
				FIELD_PST_CONTENT_URL+" text,"+
				FIELD_PST_PLATFORM+" text,"+
				FIELD_PST_DES+" text,"+
				FIELD_PST_LOCAL+" text "+
				");";
		String sql_level = "Create table IF NOT EXISTS  "+TABLE_NAME_LEVEL+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_LEVEL_DES+" text,"+
				FIELD_LEVEL_MID+" integer,"+
				FIELD_LEVEL_LEVEL+" integer,"+
				FIELD_LEVEL_IMG+" text,"+
				FIELD_LEVEL_MAX+" integer,"+
				FIELD_LEVEL_MIN+" integer,"+
				FIELD_LEVEL_VALIDY+" text,"+
				FIELD_LEVEL_NAME+" text "+
				");";
		String sql_push = "Create table IF NOT EXISTS  "+TABLE_NAME_PUSH+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_PUSH_NID+" text,"+
				FIELD_PUSH_TYPE+" integer,"+
				FIELD_PUSH_TITLE+" text,"+
				FIELD_PUSH_URL+" text,"+
				FIELD_PUSH_CONTENT+" text "+
				");";
		// The title column is declared with the type name title; SQLite accepts any type name, and
		// because this one contains none of SQLite's affinity keywords the column gets NUMERIC
		// affinity.
		String sql_download = "Create table IF NOT EXISTS  "+TABLE_NAME_DOWNLOAD+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_DOWNLOAD_URL+" text,"+
				FIELD_DOWNLOAD_TITLE+" title,"+
				FIELD_DOWNLOAD_LOCATION+" text,"+
				FIELD_DOWNLOAD_SIZE+" integer,"+
				FIELD_DOWNLOAD_STATE+" integer,"+
				FIELD_DOWNLOAD_TIME+" BIGINT "+
				");";
		String sql_navigation = "Create table IF NOT EXISTS "+TABLE_NAME_NAVIGATION+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_NAVIGATION_TEXT+ " text"+
				");";
		// Images are stored as PNG bytes in a BLOB next to the source URL, which serves as the
		// lookup key.
		String sql_navigation_img = "Create table IF NOT EXISTS "+TABLE_NAME_NAVIGATION_IMAGE+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_NAVIGATION_IMAGE_URL+ " text,"+
				FIELD_NAVIGATION_IMAGE_IMG+ " BLOB"+
				");";
		String sql_news = "Create table IF NOT EXISTS "+TABLE_NAME_NEWS+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_NEWS_TEXT+ " text"+
				");";
		String sql_fasttabs = "Create table IF NOT EXISTS "+TABLE_NAME_FASTTABS +"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_FASTTABS_TEXT+ " text"+
				");";
		String sql_news_img = "Create table IF NOT EXISTS "+TABLE_NAME_NEWS_IMAGE+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_NEWS_IMAGE_URL+ " text,"+
				FIELD_NEWS_IMAGE_IMG+ " BLOB"+
				");";
		String sql_appwall = "Create table IF NOT EXISTS "+TABLE_NAME_APPWALL+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_APPWALL_TEXT+ " text"+
				");";
		String sql_exchange = "Create table IF NOT EXISTS "+TABLE_NAME_EXCHANGE+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_EXCHANGE_TEXT+ " text"+
				");";
		// One row per calendar day; whetherSign is set to 1 by updateSignDate, and getAllSignDate
		// filters on that value.
		String sql_sign = "Create table IF NOT EXISTS "+TABLE_NAME_SIGN+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_SIGN_DAY+" integer,"+
				FIELD_SIGN_MONTH+" integer,"+
				FIELD_SIGN_WHETHER+" integer"+
				");";
		String sql_sign_ad = "Create table IF NOT EXISTS "+TABLE_NAME_SIGN_AD+"("+
				FIELD_ID+" integer primary key autoincrement,"+
				FIELD_SIGN_AD_URL+ " text"+
				");";
		
		// All statements share one try, so if one fails the tables after it in this list are not
		// created and the exception goes to LogTool.e without being rethrown.
		try{
			db.execSQL(sql_message);
			db.execSQL(sql_account);
			db.execSQL(sql_poster);
			db.execSQL(sql_level);
			db.execSQL(sql_push);
			db.execSQL(sql_download);
			db.execSQL(sql_navigation);
			db.execSQL(sql_navigation_img);
			db.execSQL(sql_news);
			db.execSQL(sql_fasttabs);
			db.execSQL(sql_news_img);
			db.execSQL(sql_appwall);
			db.execSQL(sql_exchange);
			db.execSQL(sql_sign);
			db.execSQL(sql_sign_ad);
		}catch(Exception e){
			LogTool.e(e);
		}
		
	}

	/**
	 * Formats the current moment with the pattern yyyy-MM-dd HH:mm:ss in the default locale and
	 * time zone, which gives a 19-character string.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
		}
	
	/**
	 * Old versions 4 to 9 need only the tables added since then, so onCreate alone is enough;
	 * every other old version has its account and message tables dropped and recreated, and
	 * accounts read from versions 1 and 2 are written back through encryptAccount.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		try{
			// No columns changed between these versions, so the IF NOT EXISTS creates in onCreate
			// bring the schema up to date without touching existing rows.
			if(oldVersion == 4 || oldVersion == 5 || oldVersion == 6
					 || oldVersion == 7 || oldVersion == 8 || oldVersion==9){
				onCreate(db);
				return ;
			}
			
			// Holds the rows read from the old account table before it is dropped; for any old
			// version other than 1 or 2 it stays empty, so the tables come back with no rows.
			List<Account> accounts = new ArrayList<Account>();
			
			// In the version 1 layout, column 3 is the index value and there is no ssid column, so
			// every row is given the ChinaNet ssid and a city derived from the phone number.
			if(oldVersion == 1){
				 Cursor cursor = db.query(TABLE_NAME_ACCOUNT, null, null, null,
						null, null, " _id desc");
				 if(cursor != null){
					while (cursor.moveToNext()) {
						 Account acc = new Account();
						 acc.id = cursor.getInt(0);
						 acc.phoneNum = cursor.getString(1);
						 acc.pwd = cursor.getString(2);
						 acc.index = cursor.getInt(3);
						 acc.ssid = "ChinaNet";
						 acc.gift = false;
						 
						 //根据手机号设置城市码
						 ProvinceMapper.MatchResult mMResult = ProvinceMapper.getInstance().getMatch(acc.phoneNum);
						 // A null match leaves city null; the row is still migrated.
						 if(mMResult != null){
							 acc.city = mMResult.sid;
						 }
						 
						 accounts.add(acc);
					 }
					cursor.close();
				 }
				
			}else
			
			if(oldVersion == 2){
				// In the version 2 layout, ssid is at column 3 and the index at column 4, the same
				// order as the current layout.
				Cursor cursor = db.query(TABLE_NAME_ACCOUNT, null, null, null,
						null, null, " _id desc");
				
				if(cursor != null){
					while (cursor.moveToNext()) {
						 Account acc = new Account();
						 acc.id = cursor.getInt(0);
						 acc.phoneNum = cursor.getString(1);
						 acc.pwd = cursor.getString(2);
						 acc.index = cursor.getInt(4);
						 acc.ssid = cursor.getString(3);
						 acc.gift = false;
						 
						 // Only ChinaNet rows get a city derived from the phone number; rows with
						 // other ssids keep a null city.
						 if("ChinaNet".equals(acc.ssid)){
							 //根据手机号设置城市码
							 ProvinceMapper.MatchResult mMResult = ProvinceMapper.getInstance().getMatch(acc.phoneNum);
							 if(mMResult != null){
								 acc.city = mMResult.sid;
							 }
						 }
						 
						 accounts.add(acc);
					 }
					cursor.close();
				}
				
				
			}
			
			// The drops must follow the reads above, because the old rows exist only in the list
			// from this point on.
			String sql = " DROP TABLE IF EXISTS "+TABLE_NAME_ACCOUNT;
			String sql_mes = " DROP TABLE IF EXISTS "+TABLE_NAME_MESSAGE;
			db.execSQL(sql);
			db.execSQL(sql_mes);
			onCreate(db);
			
			//加密账号信息，重新写入数据库
			db.beginTransaction();
			// All inserts run in one transaction, so the restored accounts are committed together,
			// and only if setTransactionSuccessful is reached.
			for (Account acc : accounts) {
				// The old rows are read as plain values and written back through encryptAccount,
				// so they end up in the same form that insertAccount writes.
				Account accTmp = encryptAccount(acc);
				ContentValues cv = new ContentValues();
				cv.put(FIELD_ACC_PHONENUM, accTmp.phoneNum);
				cv.put(FIELD_ACC_PWD, accTmp.pwd);
				cv.put(FIELD_ACC_TIME, accTmp.index);
				cv.put(FIELD_ACC_SSID, accTmp.ssid);
				cv.put(FIELD_ACC_CITY, accTmp.city);
				// gift is always false for migrated rows, so 0 is stored.
				cv.put(FIELD_ACC_GIFT, accTmp.gift ? 1 : 0);
				
				db.insert(TABLE_NAME_ACCOUNT, null, cv);
			}
			
			// If an insert throws before this point, control jumps to the outer catch and
			// endTransaction is not called.
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}catch(Exception e){
			LogTool.e(e);
		}
		
	}
	
	
	/**
	 * Keeps at most one navigation row: the first call inserts it, and later calls overwrite the
	 * text in row _id 1.
	 */
	public synchronized static void insertNavigation(Context context,String navigation_text){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				
				// The cursor is opened only to count the rows; its contents are not read.
				Cursor cursor = db.query(TABLE_NAME_NAVIGATION, null,  null,  null,  null, null,     null);
				ContentValues cv = new ContentValues();
				cv.put(FIELD_NAVIGATION_TEXT, navigation_text);
				// An empty table means nothing has been cached yet, so the text is inserted and
				// receives _id 1 from AUTOINCREMENT.
				if(cursor.getCount()<1){
					db.insert(TABLE_NAME_NAVIGATION, null,  cv);
				}else{
					// The update assumes the single row has _id 1; if the table holds one row with
					// a different id, no row is changed.
					String whereClause = FIELD_ID + "=?";
					String[] whereArgs = {"1"};
					db.update(TABLE_NAME_NAVIGATION, cv, whereClause, whereArgs);
				}
				cursor.close();
				// Closing the database here means the next call through the shared helper opens it
				// again.
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		}
	}
	
	/**
	 * Same single-row insert-or-update as insertNavigation, applied to the news table.
	 */
	public synchronized static void insertNews(Context context,String news_text){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				
				Cursor cursor = db.query(TABLE_NAME_NEWS, null,  null,  null,  null, null,     null);
				ContentValues cv = new ContentValues();
				cv.put(FIELD_NEWS_TEXT, news_text);
				if(cursor.getCount()<1){
					db.insert(TABLE_NAME_NEWS, null,  cv);
				}else{
					String whereClause = FIELD_ID + "=?";
					String[] whereArgs = {"1"};
					db.update(TABLE_NAME_NEWS, cv, whereClause, whereArgs);
				}
				cursor.close();
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		}
	}
	
	/**
	 * Same single-row insert-or-update as insertNavigation, applied to the fast-tabs table.
	 */
	public synchronized static void insertFastTabss(Context context,String news_text){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				
				Cursor cursor = db.query(TABLE_NAME_FASTTABS, null,  null,  null,  null, null,     null);
				ContentValues cv = new ContentValues();
				cv.put(FIELD_FASTTABS_TEXT, news_text);
				if(cursor.getCount()<1){
					db.insert(TABLE_NAME_FASTTABS, null,  cv);
				}else{
					String whereClause = FIELD_ID + "=?";
					String[] whereArgs = {"1"};
					db.update(TABLE_NAME_FASTTABS, cv, whereClause, whereArgs);
				}
				cursor.close();
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		}
	}
	
	
	/**
	 * Returns column 1 of the first sign row, which in the onCreate layout is the day, read as a
	 * string; returns null when the table is empty or the read fails.
	 */
	public synchronized static String getSignedInfo(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_SIGN, null, null,
					null, null, null, null);
			String signData = null;
			try {
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					// getString on an integer column returns its text form, so a day of 7 comes
					// back as "7".
					signData = cursor.getString(1);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return signData;
		}
	}
	
	
	
	/**
	 * Returns the number of sign rows, 0 when the table is empty.
	 */
	public synchronized static int  getSignDateCount(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_SIGN, null, null,
					null, null, null, null);
			// -1 is returned only if getCount throws; a failing query throws before this try and
			// is not caught here.
			int count = -1;
			try {
				count =  cursor.getCount();
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return count;
		}
	}
	
	//得到月份
	public synchronized static int getSignMonth(Context context){
		// Returns the month of the row with the highest position in the unordered query, which for
		// this table is normally the last row inserted; returns 0 when the table is empty.
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_SIGN, null, null,
					null, null, null, null);
			int month = 0;
			try {
				if(cursor.getCount()>0){
					cursor.moveToLast();
					month = cursor.getInt(cursor.getColumnIndex(FIELD_SIGN_MONTH));
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return month;
		}
	}
	
	/**
	 * Marks the row for the given day and month as signed; if no row matches, the update changes
	 * nothing and the logged count is 0.
	 */
	public synchronized static void updateSignDate(Context context,int day,int month){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				// A readable database is requested here, but SQLiteOpenHelper normally returns the
				// same writable connection, so the update below goes through.
				SQLiteDatabase db = helper.getReadableDatabase();
				ContentValues cv = new ContentValues();
				// Stored as "1"; the integer column's affinity turns it into 1, which
				// getAllSignDate's filter of "1" also matches.
				cv.put(FIELD_SIGN_WHETHER, "1");
				// day and month are turned into strings for binding, for example day 5 and month 3
				// become "5" and "3".
				int count = db.update(TABLE_NAME_SIGN, cv, FIELD_SIGN_DAY + " = ? and "+FIELD_SIGN_MONTH +" = ?",new String[] { day+"",month+""});
				Log.i("update:", "==day "+day);
				Log.i("update:", "==month "+month);
				Log.i("update:", "影响记录数："+count);
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
		}
	}
	//得到签到的日期
	public synchronized static List<WhetherSigned> getAllSignDate(Context context){
		// Builds the list of signed days, with whetherSign equal to 1, in the table's natural
		// order; returns an empty list when none are signed and null if reading fails.
		synchronized (mLock) {
			List<WhetherSigned> signDate = new ArrayList<WhetherSigned>();
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			
			// Filters on the string "1", which compares equal to the stored integer 1 because of
			// the column's integer affinity.
			Cursor cursor = db.query(TABLE_NAME_SIGN, null,  FIELD_SIGN_WHETHER + " = ?",
					new String[]{"1"}, null, null,     null);
				try {
					if(cursor.getCount()>0){
						while (cursor.moveToNext()) {
							WhetherSigned ws = new WhetherSigned();
							int month = cursor.getInt(cursor.getColumnIndex(FIELD_SIGN_MONTH));
							int day = cursor.getInt(cursor.getColumnIndex(FIELD_SIGN_DAY));
							int whetherSign = cursor.getInt(cursor.getColumnIndex(FIELD_SIGN_WHETHER));
							ws.setDay(day);
							ws.setMonth(month);
							ws.setWhetherSign(whetherSign);
							signDate.add(ws);
						}
					}
				} catch (Exception e) {
					LogTool.e(e);
					// The finally block still closes the cursor and the database before the null
					// is returned.
					return null;
				}finally{
					cursor.close();
					db.close();
				}
				return signDate;
		}
	}
	
	/**
	 * Removes every sign row, not only those of an earlier month, and returns how many rows were
	 * deleted.
	 */
	public synchronized static int deletePreSignMonth(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			// The record of used ids in sqlite_sequence is left as it is, so new sign rows keep
			// counting up from the last id.
			int deleteCount = db.delete(TABLE_NAME_SIGN, null, null);
			Log.i("TAG", "deleteCount:"+deleteCount);
			db.close();
			return deleteCount;
		}
		
	}
	
	/**
	 * Returns up to ten sign rows, newest first, starting from the last row in the cursor and
	 * stepping backwards.
	 */
	public synchronized static List<WhetherSigned> getPreSignDate(Context context){
		Map<Integer,Integer> preDateInfo = new HashMap<Integer,Integer>();
		List<WhetherSigned> preDate = new ArrayList<WhetherSigned>();
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			// This first query is used only to log the row count and is closed at once.
			Cursor cur = db.query(TABLE_NAME_SIGN, null,  null,
					null, null, null,     null);
			Log.i("TAG", "cursor:"+cur.getCount());
			cur.close();
			// Every AUTOINCREMENT id is at least 1, so _id > 0 selects all rows; the explicit null
			// limit means there is no row cap.
			Cursor cursor = db.query(TABLE_NAME_SIGN, null,  FIELD_ID +" > ? "
					,new String[]{"0"}, null, null,     null,null);
			try {
				if(cursor.getCount()>0){
					cursor.moveToLast();
					// The loop stops after ten rows or when moveToPrevious steps past the first
					// row; with 25 rows it returns rows 25 down to 16, and with 3 rows it returns
					// all three.
					for(int i=0;i<10 && !cursor.isBeforeFirst();i++){
						WhetherSigned mSigned = new WhetherSigned();
						int day = cursor.getInt(cursor.getColumnIndex(FIELD_SIGN_DAY));
						int whetherSign = cursor.getInt(cursor.getColumnIndex(FIELD_SIGN_WHETHER));
						int month = cursor.getInt(cursor.getColumnIndex(FIELD_SIGN_MONTH));
						mSigned.setDay(day);
						mSigned.setMonth(month);
						mSigned.setWhetherSign(whetherSign);
						// Days are keys, so with two rows for the same day, the one read later
						// (the older one) replaces the earlier entry in this map.
						preDateInfo.put(day, whetherSign);
						preDate.add( mSigned);
						Log.i("TAG", "preDate:"+day+","+whetherSign);
						cursor.moveToPrevious();
					}
				}
			} catch (Exception e) {
				LogTool.e(e);
				return null;
			}finally{
				cursor.close();
				db.close();
			}
			return preDate;
		}
	}

	
	/**
	 * Same single-row insert-or-update as insertNavigation, applied to the app wall table.
	 */
	public synchronized static void insertAppWall(Context context,String appwall_text){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				
				Cursor cursor = db.query(TABLE_NAME_APPWALL, null,  null,  null,  null, null,     null);
				ContentValues cv = new ContentValues();
				cv.put(FIELD_APPWALL_TEXT, appwall_text);
				if(cursor.getCount()<1){
					db.insert(TABLE_NAME_APPWALL, null,  cv);
				}else{
					String whereClause = FIELD_ID + "=?";
					String[] whereArgs = {"1"};
					db.update(TABLE_NAME_APPWALL, cv, whereClause, whereArgs);
				}
				cursor.close();
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		}
	}
	
	/**
	 * Same single-row insert-or-update as insertNavigation, applied to the exchange table.
	 */
	public synchronized static void insertExChange(Context context,String exchange_text){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				
				Cursor cursor = db.query(TABLE_NAME_EXCHANGE, null,  null,  null,  null, null,     null);
				ContentValues cv = new ContentValues();
				cv.put(FIELD_EXCHANGE_TEXT, exchange_text);
				if(cursor.getCount()<1){
					db.insert(TABLE_NAME_EXCHANGE, null,  cv);
				}else{
					String whereClause = FIELD_ID + "=?";
					String[] whereArgs = {"1"};
					db.update(TABLE_NAME_EXCHANGE, cv, whereClause, whereArgs);
				}
				cursor.close();
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		}
	}
	
	/**
	 * Returns the text column of the first navigation row, or null when nothing has been stored or
	 * the read fails.
	 */
	public synchronized static String getNavigation(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_NAVIGATION, null, null,
					null, null, null, null);
			String article = null;
			try {
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					// Column 1 is the only data column of these single-text tables.
					article = cursor.getString(1);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return article;
		}
	}
	
	/**
	 * Reads the news text stored by insertNews, or null when there is none.
	 */
	public synchronized static String getNews(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_NEWS, null, null,
					null, null, null, null);
			String article = null;
			try {
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					article = cursor.getString(1);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return article;
		}
	}
	
	
	/**
	 * Reads the fast-tabs text stored by insertFastTabss, or null when there is none.
	 */
	public synchronized static String getFastTabs(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_FASTTABS, null, null,
					null, null, null, null);
			String article = null;
			try {
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					article = cursor.getString(1);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return article;
		}
	}
	
	
	/**
	 * Reads the app wall text stored by insertAppWall, or null when there is none.
	 */
	public synchronized static String getAppWall(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_APPWALL, null, null,
					null, null, null, null);
			String article = null;
			try {
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					article = cursor.getString(1);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return article;
		}
	}
	
	/**
	 * Reads the exchange text stored by insertExChange, or null when there is none.
	 */
	public synchronized static String getExChange(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_EXCHANGE, null, null,
					null, null, null, null);
			String article = null;
			try {
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					article = cursor.getString(1);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return article;
		}
	}
	
	/**
	 * Appends a new row for each call, so storing the same URL twice leaves two rows, and
	 * getNavigationImg returns the first of them.
	 */
	public synchronized static void insertNavigationImg(Context context, String url, Bitmap bitmap){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				
				if(bitmap!=null){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless and Bitmap.compress ignores the quality hint for it, so the
					// 50 does not change the stored bytes.
					bitmap.compress(Bitmap.CompressFormat.PNG,    50,    baos);
					byte[] image = baos.toByteArray();
					
					cv.put(FIELD_NAVIGATION_IMAGE_URL, url);
					cv.put(FIELD_NAVIGATION_IMAGE_IMG, image);
					// A null bitmap skips the insert entirely, and the database is still closed
					// below.
					db.insert(TABLE_NAME_NAVIGATION_IMAGE, null,  cv);
				}
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
		}
	}
	
	/**
	 * Same as insertNavigationImg, but for the news image table.
	 */
	public synchronized static void insertNewsImg(Context context, String url, Bitmap bitmap){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				
				if(bitmap!=null){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG,    50,    baos);
					byte[] image = baos.toByteArray();
					
					cv.put(FIELD_NEWS_IMAGE_URL, url);
					cv.put(FIELD_NEWS_IMAGE_IMG, image);
					db.insert(TABLE_NAME_NEWS_IMAGE, null,  cv);
				}
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
		}
	}
	
	/**
	 * Empties the navigation image table and resets its AUTOINCREMENT counter, so the next
	 * inserted image gets _id 1 again.
	 */
	public synchronized static void clearNavigationImg(Context context){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete(TABLE_NAME_NAVIGATION_IMAGE, null, null);
				
				ContentValues cv = new ContentValues();
				// sqlite_sequence has a row for a table only after an insert into it, so on a
				// table that was never written this update matches nothing.
				cv.put("seq", 0);
				String whereClause = "name=?";
				String[] whereArgs = {TABLE_NAME_NAVIGATION_IMAGE};
				db.update(TABLE_NAME_SQLITE_SEQUENCE, cv, whereClause, whereArgs);
				
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		}
	}
	
	/**
	 * Same clearing and counter reset as clearNavigationImg, applied to the news image table.
	 */
	public synchronized static void clearNewsImg(Context context){
		synchronized (mLock) {
			try {
				DbHelper helper = DbHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete(TABLE_NAME_NEWS_IMAGE, null, null);
				
				ContentValues cv = new ContentValues();
				cv.put("seq", 0);
				String whereClause = "name=?";
				String[] whereArgs = {TABLE_NAME_NEWS_IMAGE};
				db.update(TABLE_NAME_SQLITE_SEQUENCE, cv, whereClause, whereArgs);
				
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
			}
			
		}
	}
	
	/**
	 * Looks up the first image stored under this exact URL and decodes it; returns null when there
	 * is no match or the bytes cannot be decoded.
	 */
	public synchronized static Bitmap getNavigationImg(Context context, String  imgUrl){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			String[] columns = {FIELD_NAVIGATION_IMAGE_IMG};
			String selection = FIELD_NAVIGATION_IMAGE_URL+"=?";
			String[] selectionArgs = {imgUrl};
			Cursor cursor = db.query(TABLE_NAME_NAVIGATION_IMAGE, columns,  selection, selectionArgs, null, null,null);
			Bitmap bitmap = null;
			try {
				// moveToFirst returns false on an empty result, so an unknown URL leaves bitmap
				// null.
				if(cursor.moveToFirst()){
					byte[] image= cursor.getBlob(cursor.getColumnIndex(FIELD_NAVIGATION_IMAGE_IMG)); 
					// A NULL blob makes image null, and the NullPointerException raised by
					// image.length is caught, so the method returns null.
					bitmap = BitmapFactory.decodeByteArray(image,0,image.length);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return bitmap;
		}
	}
	
	/**
	 * Same lookup and decode as getNavigationImg, applied to the news image table.
	 */
	public synchronized static Bitmap getNewsImg(Context context, String  imgUrl){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			String[] columns = {FIELD_NEWS_IMAGE_IMG};
			String selection = FIELD_NEWS_IMAGE_URL+"=?";
			String[] selectionArgs = {imgUrl};
			Cursor cursor = db.query(TABLE_NAME_NEWS_IMAGE, columns,  selection, selectionArgs, null, null,null);
			Bitmap bitmap = null;
			try {
				if(cursor.moveToFirst()){
					byte[] image= cursor.getBlob(cursor.getColumnIndex(FIELD_NEWS_IMAGE_IMG)); 
					bitmap = BitmapFactory.decodeByteArray(image,0,image.length);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				cursor.close();
				db.close();
			}
			return bitmap;
		}
	}
	
	/**
	 * 加密账号信息
	 * @param src
	 * @return
	 */
	private Account encryptAccount(Account src){
		// A null input, or an exception from any capi.ae call, makes the method return null
		// instead of a partly filled copy.
		if(src != null){
			try {
				Account ret = new Account();
				// Each value is passed to capi.ae with the stored Context; the caller's Account is
				// left unchanged because the results go into a new object.
				ret.phoneNum = capi.ae(mContext, src.phoneNum);
				ret.city = capi.ae(mContext, src.city);
				ret.pwd = capi.ae(mContext, src.pwd);
				ret.roamingPwd = capi.ae(mContext, src.roamingPwd);
				
				// These fields are copied unchanged, so ssid, index and gift stay directly
				// searchable in SQL.
				ret.gift = src.gift;
				ret.id = src.id;
				ret.index = src.index;
				ret.ssid = src.ssid;
				
				return ret;
			} catch (Exception e) {
				LogTool.e(e);
			}
		}
		
		return null;
	}
	
	/**
	 * 解密账号信息
	 * @param account
	 */
	private void decrptAccount(Account account){
		// Changes the given Account in place; if one capi.ad call throws, the fields already
		// processed keep their new values and the rest keep the stored ones.
		if(account != null){
			try {
				// Only phoneNum, city, pwd and roamingPwd go through capi.ad, matching the four
				// fields that encryptAccount passes to capi.ae.
				account.phoneNum = capi.ad(mContext, account.phoneNum);
				account.city = capi.ad(mContext, account.city);
				account.pwd = capi.ad(mContext, account.pwd);
				account.roamingPwd = capi.ad(mContext, account.roamingPwd);
			} catch (Exception e) {
				LogTool.e(e);
			}
		}
	}
	
	/**
	 * 根据手机号查询ChinaNet中计时卡用户，赠送或者普通
	 * @param phoneNum
	 * @param gift true:赠送计时卡，false:普通计时卡
	 * @return
	 */
	public Account getAccountByPhoneNum(String phoneNum, boolean gift) {
		// Finds an account by phone number among ChinaNet rows with the given gift flag and
		// returns it with its fields restored through decrptAccount, or null when none matches.
		synchronized (mLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			Account account = null;
	
			try {
	
				// Returns null before any query when the phone number is null or empty.
				if (TextUtils.isEmpty(phoneNum)) {
					return null;
				}
				String where = FIELD_ACC_PHONENUM + "=? and "+FIELD_ACC_SSID+"=? and " + FIELD_ACC_GIFT + "=?";
				// The stored phone number was written through capi.ae, so the argument is passed
				// through capi.ae the same way; the match works only if capi.ae gives the same
				// output for the same input each time.
				String[] whereValue = { capi.ae(mContext, phoneNum), "ChinaNet", gift ? "1" : "0" };
	
				cursor = db.query(TABLE_NAME_ACCOUNT, null, where, whereValue, null, null, null);
	
				if (cursor.moveToFirst()) {
					account = new Account();
					account.phoneNum = cursor.getString(1);
					account.pwd = cursor.getString(2);
					// Index 7 is roampwd in the layout built by upgradeTables.
					account.roamingPwd = cursor.getString(7);
					account.city = cursor.getString(5);
					
					// decrptAccount runs only on the four fields read above; the fields set after
					// it are stored unchanged and read directly.
					decrptAccount(account);
					account.ssid = cursor.getString(3);
					account.index = cursor.getInt(4);
					// Any non-zero stored value counts as a gift account; '1' read with getInt
					// gives 1.
					account.gift = cursor.getInt(6) == 0 ? false : true;
					account.id = cursor.getInt(0);
				}
	
				cursor.close();
				db.close();
			} catch (Exception e) {
				LogTool.e(e);
				if(cursor != null){
					cursor.close();
				}
				db.close();
			}
	
			return account;
		}
	}
	
	/**
	 * Reads one account by its _id, passed as a string, and restores its fields through
	 * decrptAccount; returns null when no row has that id.
	 */
	public Account getAccount(String id){
		synchronized (mLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			Account account = null;
			
			try{
				String where = FIELD_ID+"=?";
				String[] whereValue = {id};
				
				// The cursor and database are closed after the try, so they are closed whether or
				// not the read succeeded.
				cursor = db.query(TABLE_NAME_ACCOUNT, null, where, whereValue, null, null, null);
				
				if(cursor.moveToFirst()){
					 account = new Account();
					 account.phoneNum = cursor.getString(1);
					 account.pwd = cursor.getString(2);
					 account.city = cursor.getString(5);
					 account.roamingPwd = cursor.getString(7);
					 
					 // Same read order as getAccountByPhoneNum: the four transformed columns go
					 // through decrptAccount, and the plain ones are assigned afterwards.
					 decrptAccount(account);
					 account.ssid = cursor.getString(3);
					 account.index = cursor.getInt(4);
					 account.gift = cursor.getInt(6) == 0 ? false : true;
					 account.id = cursor.getInt(0);
				}
				
			}catch(Exception e){
				LogTool.e(e);
			}
			if(cursor != null){
				cursor.close();
			}
			db.close();
		
			return account;
		}
	}
	
	
	/**
	 * Deletes every account row regardless of ssid; this method does not close the database.
	 */
	public void deleteAllAccount(){
		synchronized (mLock) {
			SQLiteDatabase db = this.getReadableDatabase();
			db.delete(TABLE_NAME_ACCOUNT, null, null);
		}
	}
	
	/**
	 * Returns every account with the given ssid in ascending _id order, each restored through
	 * decrptAccount; returns an empty list when none match.
	 */
	public List<Account> select_account(String ssid){
		synchronized (mLock) {
			List<Account> ca = new ArrayList<Account>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			
			try{
				String where = FIELD_ACC_SSID+"=?";
				String[] whereValue = {ssid};
				
				// Ascending _id means accounts come back in the order they were inserted.
				cursor = db.query(TABLE_NAME_ACCOUNT, null, where, whereValue, null, null, " _id asc");
				
				if(cursor != null){
					while (cursor.moveToNext()) {
						 Account acc = new Account();
						 acc.phoneNum = cursor.getString(1);
						 acc.pwd = cursor.getString(2);
						 acc.city = cursor.getString(5);
						 acc.roamingPwd = cursor.getString(7);
						 
						 decrptAccount(acc);
						 acc.ssid = cursor.getString(3);
						 acc.index = cursor.getInt(4);
						 acc.gift = cursor.getInt(6) == 0 ? false : true;
						 acc.id = cursor.getInt(0);
						 ca.add(acc);
					 }
					
					cursor.close();
				}
				
				db.close();
			}catch(Exception e){
				LogTool.e(e);
				if(cursor != null){
					cursor.close();
				}
				db.close();
			}
			
			return ca;
		}
	}
	
	
	/**
	 * Builds an Account from loose values and hands it to insertAccount, so it returns the same
	 * results: the new row id, -1 or -2.
	 */
	public long insert_account(String acountName,String pwd,Integer time,String ssid,boolean gift,String city) {
		
		Account account = new Account();
		account.phoneNum = acountName;
		account.pwd = pwd;
		account.index = time;
		account.ssid = ssid;
		account.gift = gift;
		account.city = city;
		
		return insertAccount(account);
	}
	
	/**
	 * 新增账号信息
	 * @param account
	 * @return -1:新增异常，-2:非赠送账号重复添加
	 */
	public long insertAccount(Account account) {
		// The whole check-then-insert runs under mLock, so two callers cannot both pass the
		// duplicate check for the same phone number; the nested lock taken by getAccountByPhoneNum
		// succeeds because Java monitors are re-entrant.
		synchronized (mLock) {
			if(account == null){
				return -1;
			}else if(!account.gift){
				// The duplicate check looks only at non-gift ChinaNet rows, so gift accounts, and
				// accounts with other ssids, are always inserted.
				if(getAccountByPhoneNum(account.phoneNum,false) != null){
					return -2;
				}
			}
			
			SQLiteDatabase db = this.getWritableDatabase();
			long ret = -1;
			try{
				ContentValues cv = new ContentValues();
				// accTmp holds the capi.ae results; the caller's Account is not changed.
				Account accTmp = encryptAccount(account);
				
				cv.put(FIELD_ACC_PHONENUM, accTmp.phoneNum);
				cv.put(FIELD_ACC_PWD, accTmp.pwd);
				cv.put(FIELD_ACC_TIME, accTmp.index);
				cv.put(FIELD_ACC_SSID, accTmp.ssid);
				cv.put(FIELD_ACC_GIFT, accTmp.gift ? 1 : 0);
				cv.put(FIELD_ACC_CITY, accTmp.city);
				cv.put(FIELD_ACC_ROAMPWD, accTmp.roamingPwd);
				
				// SQLiteDatabase.insert returns the new row id, or -1 on failure; -1 is also
				// returned when an exception is caught.
				ret = db.insert(TABLE_NAME_ACCOUNT, null, cv);
				db.close();
			}catch(Exception e){
				LogTool.e(e);
				db.close();
			}
			
			return ret;
		}
	}
	
	/**
	 * Deletes every account row with the given ssid, logging SQL errors instead of throwing them.
	 */
	public void deleteSSid(String ssid){
		synchronized (mLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = FIELD_ACC_SSID+"=?";
			String[] whereValue = {ssid};
			try{
				db.delete(TABLE_NAME_ACCOUNT, where, whereValue);
			}catch (SQLException e) {
				LogTool.e(e);
			}
			db.close();
		}
	}
	
	/**
	 * Inserts one message row and returns its row id, or -1 if the insert fails.
	 */
	public long insert_message(String mTitle,String mDetail,String mTime){
		synchronized (mLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues cv = new ContentValues();
			cv.put(FIELD_MES_TITLE, mTitle);
			cv.put(FIELD_MSG_DETAIL, mDetail);
			cv.put(FIELD_MSG_TIME, mTime);
			
			long row = db.insert(TABLE_NAME_MESSAGE, null, cv);
			db.close();
			return row;
		}
	}
	
	/**
	 * Deletes the account with the given _id; an SQLException is dropped without being logged.
	 */
	public void delete_account(int id){
		synchronized (mLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = FIELD_ID+"=?";
			String[] whereValue = {Integer.toString(id)};
			try{
				db.delete(TABLE_NAME_ACCOUNT, where, whereValue);
			}catch(SQLException e){}
			db.close();
		}
	}
	
	/**
	 * Deletes the message with the given _id; an id with no row deletes nothing.
	 */
	public void delete_message(int id){
		synchronized (mLock) {
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				
				String where = FIELD_ID+"=?";
				String[] whereValue = {Integer.toString(id)};
				db.delete(TABLE_NAME_MESSAGE, where, whereValue);
			
			}catch(Exception e){
				LogTool.e(e);
			}finally{
				db.close();
			}
		}
	}
	
	 
	/**
	 * Rewrites every listed column of the row whose _id equals ca.id, after passing the values
	 * through encryptAccount.
	 */
	public void updateById(Account ca){ 
		synchronized (mLock) {
			SQLiteDatabase db = this.getWritableDatabase();  
			try {  
			    String where = FIELD_ID + "=?";  
			    String[] whereValue = { Integer.toString(ca.id) }; 
			    
			    // The where arguments come from the caller's ca.id, so the id is read before the
			    // fields are transformed.
			    Account acc = encryptAccount(ca);
			     
			    ContentValues cv = new ContentValues();  
			    cv.put(FIELD_ACC_PHONENUM, acc.phoneNum);  
			    // Exactly one password column is written: roampwd when the transformed roamingPwd
			    // is non-empty, otherwise pwd, so the other column keeps its stored value.
			    if(TextUtils.isEmpty(acc.roamingPwd)){
			    	cv.put(FIELD_ACC_PWD, acc.pwd);
			    }else{
			    	cv.put(FIELD_ACC_ROAMPWD, acc.roamingPwd);
			    }
			    cv.put(FIELD_ACC_TIME, acc.index);  
			    cv.put(FIELD_ACC_SSID, acc.ssid);
			    cv.put(FIELD_ACC_GIFT, acc.gift ? 1:0);
			    cv.put(FIELD_ACC_CITY, acc.city);
			    db.update(TABLE_NAME_ACCOUNT, cv, where, whereValue);  
			} catch (Exception e) {  
				LogTool.e(e); 
			} finally{
				db.close();
			}
		}
	}  
	
	/**
	 * 无论ssid，只根据phoneNum更新
	 * @param ca
	 */
	public void updateByName(Account ca){
		// Updates every row whose stored phone number matches, across all ssids; gift is not
		// written, so each row keeps its own gift flag.
		synchronized (mLock) {
			if(ca != null && !TextUtils.isEmpty(ca.phoneNum)){
				SQLiteDatabase db = this.getWritableDatabase();  
				try {
					String where = FIELD_ACC_PHONENUM + "=?";
					
					Account acc = encryptAccount(ca);
					
					// The match uses the capi.ae form of the phone number, the same form
					// insertAccount stores.
					String[] whereValue = { acc.phoneNum };
					
					ContentValues cv = new ContentValues();
					cv.put(FIELD_ACC_TIME, acc.index);
					cv.put(FIELD_ACC_SSID, acc.ssid);
					cv.put(FIELD_ACC_PHONENUM, acc.phoneNum);
					cv.put(FIELD_ACC_CITY, acc.city);
					// Same either-or password write as updateById.
					if(TextUtils.isEmpty(acc.roamingPwd)){
						cv.put(FIELD_ACC_PWD, acc.pwd);
					}else{
						cv.put(FIELD_ACC_ROAMPWD, acc.roamingPwd);
					}
					
					db.update(TABLE_NAME_ACCOUNT, cv, where, whereValue);
				} catch (Exception e) {  
					LogTool.e(e);
				} finally{
					db.close();
				}
			}
		}
	}
	/**
	 * Both rebuilds and the preference write run in one transaction, so if any statement throws,
	 * endTransaction rolls back both tables and firstLoad is not set.
	 */
	public void upgradeTables(){
		synchronized (mLock) {
		SQLiteDatabase mDb=this.getWritableDatabase();
		try {
			 // ALTER TABLE RENAME keeps the existing rows under the temporary name while the new
			 // table is created under the old name.
			 mDb.beginTransaction();
			 
			 String tempTableName = TABLE_NAME_ACCOUNT + "_temp";
			 
			 // The rename frees the account table name so it can be recreated with the roampwd
			 // column.
			 String sql = "ALTER TABLE "+TABLE_NAME_ACCOUNT+" RENAME TO "+tempTableName;
			 
			 mDb.execSQL(sql);
			 
			 sql = "Create table IF NOT EXISTS  "+TABLE_NAME_ACCOUNT+"("+
			 		FIELD_ID+" integer primary key autoincrement,"+
					FIELD_ACC_PHONENUM+" text,"+
					FIELD_ACC_PWD+" text,"+
					FIELD_ACC_SSID+" text,"+
					FIELD_ACC_TIME+" text,"+
					FIELD_ACC_CITY + " text,"+
					FIELD_ACC_GIFT+" text,"+
					FIELD_ACC_ROAMPWD + " text "+
					");";
			 
			 mDb.execSQL(sql);
			 
			 // Columns are listed by name on both sides, so the copy does not depend on column
			 // order in the old table.
			 sql = "INSERT INTO "+TABLE_NAME_ACCOUNT+" (" +
			 		FIELD_ID+","+
				 	FIELD_ACC_PHONENUM+","+
					FIELD_ACC_PWD+","+
					FIELD_ACC_SSID+","+
					FIELD_ACC_TIME+","+
					FIELD_ACC_CITY + ","+
					FIELD_ACC_GIFT +","+
					FIELD_ACC_ROAMPWD+") "+ 
					" SELECT "+
					FIELD_ID+","+
				 	FIELD_ACC_PHONENUM+","+
					FIELD_ACC_PWD+","+
					FIELD_ACC_SSID+","+
					FIELD_ACC_TIME+","+
					FIELD_ACC_CITY + ","+
					FIELD_ACC_GIFT +",'' FROM "+tempTableName;
			 // The old table may lack roampwd, so the select supplies the literal '' for it; every
			 // copied row therefore ends up with an empty roampwd, whatever the old table held.
			 mDb.execSQL(sql);
			 mDb.execSQL("DROP TABLE IF EXISTS "+tempTableName);
			 
			 // The download rebuild runs only when the path column is missing, which happens when
			 // the table still has its older location column.
			 if(!checkColumnExist(mDb, TABLE_NAME_DOWNLOAD, FIELD_DOWNLOAD_LOCATION)){
				 tempTableName = TABLE_NAME_DOWNLOAD + "_temp";
				 
				 sql = "ALTER TABLE "+TABLE_NAME_DOWNLOAD+" RENAME TO "+tempTableName;
				 
				 mDb.execSQL(sql);
				 
				 sql = "Create table IF NOT EXISTS  "+TABLE_NAME_DOWNLOAD+"("+
						FIELD_ID+" integer primary key autoincrement,"+
						FIELD_DOWNLOAD_URL+" text,"+
						FIELD_DOWNLOAD_TITLE+" title,"+
						FIELD_DOWNLOAD_LOCATION+" text,"+
						FIELD_DOWNLOAD_SIZE+" integer,"+
						FIELD_DOWNLOAD_STATE+" integer,"+
						FIELD_DOWNLOAD_TIME+" BIGINT "+
						");";
				 
				 mDb.execSQL(sql);
				 
				 // The older location column is copied into the new path column; ids and the other
				 // columns are kept.
				 sql = "INSERT INTO "+TABLE_NAME_DOWNLOAD+" (" +
				 		FIELD_ID+","+
					 	FIELD_DOWNLOAD_URL+","+
					 	FIELD_DOWNLOAD_TITLE+","+ 
					 	FIELD_DOWNLOAD_LOCATION+","+
					 	FIELD_DOWNLOAD_SIZE+","+
					 	FIELD_DOWNLOAD_STATE+","+
					 	FIELD_DOWNLOAD_TIME+") "+
						" SELECT "+
						FIELD_ID+","+
					 	FIELD_DOWNLOAD_URL+","+
					 	FIELD_DOWNLOAD_TITLE+","+
					 	"location"+","+
					 	FIELD_DOWNLOAD_SIZE+","+
					 	FIELD_DOWNLOAD_STATE+","+
					 	FIELD_DOWNLOAD_TIME + " FROM "+tempTableName;
				 mDb.execSQL(sql);
				 mDb.execSQL("DROP TABLE IF EXISTS "+tempTableName);
			 }
			 
			 // Marks the transaction for commit; the actual commit happens in endTransaction in
			 // the finally block.
			 mDb.setTransactionSuccessful();
			 
			 // firstLoad is set to false only after every rebuild statement has succeeded.
			 SharedPreferences sp = this.mContext.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);
			 
			 sp.edit().putBoolean("firstLoad", false).commit();
			 
			 
		} catch (Exception e) {
			LogTool.e(e);
		} finally{
			// Without a prior setTransactionSuccessful call, endTransaction rolls back every
			// change made above.
			mDb.endTransaction();
			mDb.close();
		}  
		}
		
	}
	
	
	/**
	 * Returns true only if the table exists and has a column with this name; a missing table
	 * raises an exception in the query, which makes the result false.
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName
		      , String columnName) {
		synchronized (mLock) {
			boolean result = false ;
			Cursor cursor = null ;
			try{
				// LIMIT 0 returns no rows but still gives the cursor the table's column names, so
				// the check does not read any data.
				cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null);
				// getColumnIndex returns -1 for an unknown name, so a column named location does
				// not match a search for path.
				result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;
			}catch (Exception e){
				LogTool.e(e);
			}finally{
				if(null != cursor && !cursor.isClosed()){
					cursor.close() ;
				}
			}
			return result ;
		}
	}
	
	/**
	 * Same single-row insert-or-update as insertNavigation, applied to the sign ad table, with the
	 * cursor closed in finally.
	 */
	public synchronized static void insertSignAd(Context context,String signAd_text){
		synchronized (mLock) {
			SQLiteDatabase db = getInstance(context).getWritableDatabase();  
			Cursor cursor=null;
			try {
				cursor = db.query(TABLE_NAME_SIGN_AD, null,  null,  null,  null, null,     null);
				ContentValues cv = new ContentValues();
				cv.put(FIELD_SIGN_AD_URL, signAd_text);
				if(cursor.getCount()<1){
					db.insert(TABLE_NAME_SIGN_AD, null,  cv);
				}else{
					String whereClause = FIELD_ID + "=?";
					String[] whereArgs = {"1"};
					db.update(TABLE_NAME_SIGN_AD, cv, whereClause, whereArgs);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				if(null != cursor && !cursor.isClosed()){
					cursor.close();
				}
				db.close();
			}
		}
		
	}
	
	/**
	 * Returns the stored sign ad URL from the first row, or null when none has been saved or the
	 * query fails.
	 */
	public synchronized static String getSignedAd(Context context){
		synchronized (mLock) {
			DbHelper helper = DbHelper.getInstance(context);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			String result = null;
			try {
				cursor = db.query(TABLE_NAME_SIGN_AD, null, null,
						null, null, null, null);
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					// Column 1 is url, the only data column of the sign ad table.
					result = cursor.getString(1);
				}
			} catch (Exception e) {
				LogTool.e(e);
			}finally{
				if(null != cursor && !cursor.isClosed()){
					cursor.close();
				}
				db.close();
			}
			return result;
		}
	}
}

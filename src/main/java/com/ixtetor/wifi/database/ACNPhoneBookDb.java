/*
 * Reads the built-in phone book file roamingpb.dat as a process-wide singleton that init creates
 * and getInstance returns. Lookups keyed on SSID first resolve the given SSID against the stored
 * SSIDs, exactly and then as regular expressions, and then query the first matching Customer row.
 * A full record decrypts the OPTIONS and Tokens columns with a key derived from that row's SSID
 * and parses their name=value items into an ACNPhoneBookDbRecord. The query methods each open a
 * database through getReadableDatabase and close it before returning, and the version accessors
 * delegate to ACNModuleVersions.
 */
package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtetor.wifi.config.ACNModuleVersions;
import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.external.commons.codec.binary.Base64;
import com.ixtetor.wifi.roaming.IxtetorUninitializedException;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Description:
 * Phone book database helpers is a singleton because there is a single file behind it: the built-in phone book.
 * The user is allowed to operate the database object after it is initialized.
 * {@link ACNPhoneBookDb#init(Context)} provides a way to initialize the object;
 * Otherwise, the exception {@link IxtetorUninitializedException} will be thrown.
 *
 */
public class  ACNPhoneBookDb extends ACNBuiltinDb{

	private static final String TAG = ACNPhoneBookDb.class.getSimpleName();

	/**
	 * Table read by every fixed query here; only getValues takes its table as a parameter.
	 */
	private static final String DEFAULT_TABLE = "Customer";
	
	/**
	 * Customer table columns. doGetRecord selects all of them except PB_FIELD_CUS_ID and
	 * PB_FIELD_CCBSSID.
	 */
	public static final String PB_FIELD_ID 					= "_id";               
	public static final String PB_FIELD_SSID 				= "SSID";
	public static final String PB_FIELD_CUS_ID 				= "CustomerID";
	public static final String PB_FIELD_CCBSSID 			= "CustomerID";
	public static final String PB_FIELD_OP_NAME 			= "CustomerName";
	public static final String PB_FIELD_COUNTRY_NAME 		= "CountryName";
	public static final String PB_FIELD_TOKENS 				= "Tokens";
	public static final String PB_FIELD_CHECK_PAGE 			= "CheckingPage";
	public static final String PB_FIELD_CHECK_PAGE_KEY 		= "CheckingPageContent";
	public static final String PB_FIELD_LOGIN_URL_KEY 		= "loginURLSubstr";
	public static final String PB_FIELD_OPTINOS 			= "OPTIONS";
	public static final String PB_FIELD_RATE 				= "RetailRate";
	public static final String PB_FIELD_COMMERCIAL_TIME 	= "CommercialTime";
	public static final String PB_FIELD_EXPIRED_TIME 		= "ExpiredTIme";
	public static final String PB_FIELD_PRIORITY 			= "RoamingPriority";
	
	/**
	 * Names of the name=value items inside the decrypted OPTIONS string; parseOptions matches them
	 * case-insensitively.
	 */
	public static final String PB_FIELD_CUS_PROTO 			= "CustomizedProtocol";
	public static final String PB_FIELD_WEP_KEY 			= "WEPKey";
	public static final String PB_FIELD_WHITELISTED 		= "WhiteListed";
	public static final String PB_FIELD_SIM_WEB_SERVER 		= "SIMWebServer";
	public static final String PB_FIELD_FULL_NAME 			= "FullName";

	/**
	 * Names of the items inside the decrypted Tokens string; parseTokens matches them
	 * case-insensitively together with PB_FIELD_CCBSSID.
	 */
	public static final String PB_FIELD_USER_NAME_PREFIX 	= "UserNamePrefix";
	public static final String PB_FIELD_USER_NAME_SUFFIX 	= "UserNameSuffix";
	public static final String PB_FIELD_USER_NAME_FORMAT 	= "UserNameFormat";
	public static final String PB_FIELD_LOGIN_PARAM 		= "WISPrLoginParameters";
	public static final String PB_FIELD_USER_AGENT 			= "UserAgent";
	
	/**
	 * Set by every init call, replacing any earlier instance; getInstance throws while it is still
	 * null.
	 */
	private static ACNPhoneBookDb instance;

	public ACNPhoneBookDb(Context context, String name, SQLiteDatabase.CursorFactory factory, Version version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Returns null for an empty field or value, an unavailable database, no matching row, or any
	 * exception while reading or decoding the first row. field is placed unquoted into the
	 * selection, so it must be a column name.
	 */
	private ACNPhoneBookDbRecord doGetRecord(String field, String value) {
		ACNPhoneBookDbRecord record = null;
		if(ACNUtility.isStringEmptyOrNull(field)) {
			ACNLog.d(TAG, "Invoke doGetRecord, but field name is empty or null");
		} else if(ACNUtility.isStringEmptyOrNull(value)) {
			ACNLog.d(TAG, "Invoke doGetRecord, value is empty or null");
		} else {
			SQLiteDatabase db = getReadableDatabase();
			if(db != null) {
				// The order of these columns fixes the indices 0 to 12 read below, so adding or
				// reordering a column means updating those getX calls.
				Cursor c = db.query(DEFAULT_TABLE, new String[] {PB_FIELD_ID, PB_FIELD_SSID, PB_FIELD_OP_NAME, 
						PB_FIELD_COUNTRY_NAME, PB_FIELD_TOKENS, PB_FIELD_CHECK_PAGE, PB_FIELD_CHECK_PAGE_KEY, 
						PB_FIELD_LOGIN_URL_KEY,	PB_FIELD_OPTINOS, PB_FIELD_RATE, PB_FIELD_COMMERCIAL_TIME, 
						PB_FIELD_EXPIRED_TIME, PB_FIELD_PRIORITY}, 
						field + " = ?", new String[] {value}, null, null, null);
				
				if(c == null) {
					ACNLog.d(TAG, "Query phonebook failed.");
				} else {
					int id;
					String SSID;
					String operatorName;
					String countryName;
					String checkingPage;
					String checkingPageContent;
					String loginUrlSubstr;
					float retailRate;
					long commercialTime;
					long expiredTime;
					String securitySSID;
					String secretKey;
					int roamingPriority;
					
					
					while(c.moveToNext()) {
						try {
							id = c.getInt(0);
							SSID = c.getString(1);
							operatorName = c.getString(2);
							countryName = c.getString(3);
							String tokens = c.getString(4);
							checkingPage = c.getString(5);
							checkingPageContent = c.getString(6);
							loginUrlSubstr = c.getString(7);
							String options = c.getString(8);
							retailRate = c.getFloat(9);
							commercialTime = c.getLong(10);
							expiredTime = c.getLong(11);
							roamingPriority = c.getInt(12);
							
							// Base64 (RFC 4648): set BASE 64 character set: A-Za-z0-9+/.
							Base64 base64 = new Base64();
							// The key is derived from the row's own SSID. Base64 of the SSID bytes
							// in the platform default charset has its line breaks removed, and the
							// fixed suffix is appended so that even a short SSID yields 24
							// characters.
							securitySSID = new String(base64.encodeToString(SSID.getBytes()));
							securitySSID = securitySSID.replace("\n", "");
							securitySSID = securitySSID.replace("\r", "");
							// Example: SSID "ab" encodes to "YWI=", giving the key
							// "YWI=0123456789ABCDEF1234" and, from its first 8 characters, the
							// second argument "YWI=0123".
							secretKey = securitySSID + "0123456789ABCDEF12345678";
							secretKey = secretKey.substring(0, 24);
							securitySSID = secretKey.substring(0, 8);
							
							// Both encrypted columns are decoded with the same key and 8-character
							// second argument.
							String plainTextOptions = ACNUtility.decrypteUseBase643DES(options, secretKey, securitySSID);
							String plainTextTokens = ACNUtility.decrypteUseBase643DES(tokens, secretKey, securitySSID);
							
							record = new ACNPhoneBookDbRecord();
							
							parseOptions(plainTextOptions, record);
							parseTokens(plainTextTokens, record);
							
							record.setId(id);
							record.setSSID(SSID);
							record.setOperatorName(operatorName);
							record.setCountryName(countryName);
							record.setCheckingPage(checkingPage);
							record.setCheckingPageContent(checkingPageContent);
							record.setLoginURLSubstr(loginUrlSubstr);
							record.setRetailRate(retailRate);
							record.setCommercialTime(commercialTime);
							record.setExpiredTime(expiredTime);
							record.setRoamingPriority(roamingPriority);
						} catch (Exception e) {
							ACNLog.d(TAG, e);
							record = null;
						}
						
						// only the first matching record is used
						break;
					}
					c.close();
				}
				db.close();
			}
		}
		
		return record;
	}
	
	/**
	 * Throws IxtetorUninitializedException until init(Context) has been called.
	 */
	public static ACNPhoneBookDb getInstance() {
		if(instance == null) {
			throw new IxtetorUninitializedException("roamingpb.dat");
		}
		return instance;
	}

	/**
	 * Create the singleton phone book object and open the database once so that it gets created.
	 * @param context to use for locating paths to the the database
	 * @return 0 on success, others indicate failure
	 */
	public static int init(Context context) {
		Log.d(TAG, "Init");
		int result;
		// The version given to the constructor comes from getBuiltinPhonebookVersion, while
		// getVersion below reads getPhoneBookVersion.
		instance = new ACNPhoneBookDb(context, "roamingpb.dat", null, new ACNModuleVersions(context).getBuiltinPhonebookVersion());
		if(instance == null) {
			result = 1000;
		} else {
			// create the database right now
			instance.getReadableDatabase().close();
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Splits options on commas into name=value items and stores the recognised ones in record. It
	 * returns -1 only for empty or null options or a null record, and 0 otherwise, even when items
	 * are skipped. Example: "WEPKey=abc,WhiteListed=x,FullName=" sets WEPKey to "abc", logs a
	 * parse error for WhiteListed, and skips FullName because its value is empty.
	 */
	private int parseOptions(String options, ACNPhoneBookDbRecord record) {
		int result = -1;
		
		if(ACNUtility.isStringEmptyOrNull(options)) {
			ACNLog.d(TAG, "Invoke parseOptions with empty or null options.");
		} else if(record == null) {
			ACNLog.d(TAG, "Invoke parseOptions with null record, can't store the parsed value.");
		} else {
			result = 0;
			String[] optionItems = options.split(",");
			for(String item : optionItems) {
				int splitIndex = item.indexOf("=");
				// Skips items with no '=', an empty name or an empty value. Only the first '='
				// splits, so a value may itself contain '='.
				if(splitIndex == -1 || splitIndex == 0 || (splitIndex == (item.length() - 1))) {
					ACNLog.d(TAG, "Bad option item: " + item);
					continue;
				}
				String name = item.substring(0, splitIndex);
				String value = item.substring(splitIndex + 1, item.length());
				
				if(name.equalsIgnoreCase(PB_FIELD_CUS_PROTO)) {
					ACNLog.d(TAG, "CustomizedProtocol = " + value);
					try {
						// The value becomes 1 when it equals the literal compared here or "1",
						// ignoring case, and 0 for any other value.
						boolean pccw = value.equalsIgnoreCase("PCCW") || value.equalsIgnoreCase("1");
						record.setCustomizedProtocol(pccw ? 1 : 0);
					} catch (NumberFormatException e) {
						ACNLog.e(TAG, "Parse CustomizedProtocol failed: " + e.toString());
						ACNLog.e(TAG, e);
					}
				} else if(name.equalsIgnoreCase(PB_FIELD_WHITELISTED)) {
					ACNLog.d(TAG, "WhiteListed = " + value);
					
					try {
						// A non-numeric value is logged and does not call the setter.
						record.setWhiteListed(Integer.valueOf(value));
					} catch (NumberFormatException e) {
						ACNLog.e(TAG, "Parse WhiteListed failed: " + e.toString());
						ACNLog.e(TAG, e);
					}
				} else if(name.equalsIgnoreCase(PB_FIELD_WEP_KEY)) {
					record.setWepKey(value);
				} else if(name.equalsIgnoreCase(PB_FIELD_SIM_WEB_SERVER)) {
					record.setSimWebServer(value);
				} else if(name.equalsIgnoreCase(PB_FIELD_FULL_NAME)) {
					record.setFullName(value);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same item rules as parseOptions, but the items are separated by ';'. Example:
	 * "CustomerID=42;UserAgent=x" sets CcbSSID to 42 and UserAgent to "x".
	 */
	private int parseTokens(String tokens, ACNPhoneBookDbRecord record) {
		int result = -1;
		
		if(ACNUtility.isStringEmptyOrNull(tokens)) {
			ACNLog.d(TAG, "Invoke parseTokens with a empty or null tokens");
		} else if (record == null) {
			ACNLog.d(TAG, "Invoke parseTokens, but the record is null, can't store the parsed value.");
		} else {
			result = 0;
			String[] tokenItems = tokens.split(";");
			for(String item : tokenItems) {
				int splitIndex = item.indexOf("=");
				if(splitIndex == -1 || splitIndex == 0 || (splitIndex == (item.length() - 1))) {
					ACNLog.d(TAG, "Bad option item: " + item);
					continue;
				}
				String name = item.substring(0, splitIndex);
				String value = item.substring(splitIndex + 1, item.length());
				
				// Integer.parseInt is not guarded here, so a non-numeric CustomerID throws out of
				// parseTokens, and doGetRecord then returns null.
				if(name.compareToIgnoreCase(PB_FIELD_CCBSSID) == 0) { 
					// Note: PB_FIELD_CUS_ID == PB_FIELD_CCBSSID
					record.setCcbSSID(Integer.parseInt(value));
				}
				// These are separate ifs, but each name can equal at most one of the distinct
				// constants, so at most one setter runs per item.
				if(name.compareToIgnoreCase(PB_FIELD_USER_NAME_PREFIX) == 0) {
					if(ACNUtility.isStringEmptyOrNull(value)) {
						record.setUserNamePrefix("");
					} else {
						record.setUserNamePrefix(value);
					}
				}
				if(name.compareToIgnoreCase(PB_FIELD_USER_NAME_SUFFIX) == 0) {
					if(ACNUtility.isStringEmptyOrNull(value)) {
						record.setUserNameSuffix("");
					} else {
						record.setUserNameSuffix(value);
					}
				}
				if(name.compareToIgnoreCase(PB_FIELD_USER_NAME_FORMAT) == 0) {
					if(ACNUtility.isStringEmptyOrNull(value)) {
						record.setUserNameFormat("");
					} else {
						record.setUserNameFormat(value);
					}
				}
				if(name.compareToIgnoreCase(PB_FIELD_LOGIN_PARAM) == 0) {
					if(ACNUtility.isStringEmptyOrNull(value)) {
						record.setWisprLoginParameters("");
					} else {
						record.setWisprLoginParameters(value);
					}
				}
				if(name.compareToIgnoreCase(PB_FIELD_USER_AGENT) == 0) {
					if(ACNUtility.isStringEmptyOrNull(value)) {
						record.setUserAgent("");
					} else {
						record.setUserAgent(value);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * @param SSID
	 * @return if there is no matched item or the SSID is empty or null, return null.
	 * the fuzzy matching is case-insensitive.
	 */
	private String ssidFuzzyMatch(String SSID){
		if(!ACNUtility.isStringEmptyOrNull(SSID)) {
			List<String> SSIDs = getAllValuesOfField(PB_FIELD_SSID);
			for(int i=0; i<SSIDs.size(); ++i) {
				if(SSID.equalsIgnoreCase(SSIDs.get(i))) {
					ACNLog.d(TAG, SSID + " exactly matches: " + SSIDs.get(i));
					return SSIDs.get(i);
				}
			}
			
			Pattern ptrn;
			Matcher match;
			// Values are sorted by SSID, so when several stored patterns match, the first in that
			// order wins.
			for(int i=0; i<SSIDs.size(); ++i) {
				// Each stored SSID must match the whole input, ignoring case; for example, stored
				// "Cafe.*" matches the input "cafe-guest" and returns "Cafe.*".
				ptrn = Pattern.compile(SSIDs.get(i), Pattern.CASE_INSENSITIVE);
				match = ptrn.matcher(SSID);
				if(match.matches()) {
					ACNLog.d(TAG, SSID + " fuzzy matches: " + SSIDs.get(i));
					return SSIDs.get(i);
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the value of field in the first record whose keyName column equals keyValue.
	 */
	public String doGetFieldValue(String field, String keyName, String keyValue) {
		String result = null;
		if(ACNUtility.isStringEmptyOrNull(field)) {
			ACNLog.d(TAG, "Invoke doGetFieldValue, but field name is empty or null");
		} else if(ACNUtility.isStringEmptyOrNull(keyName)) {
			ACNLog.d(TAG, "Invoke doGetFieldValue, but keyField is empty or null");
		} else if(ACNUtility.isStringEmptyOrNull(keyValue)) {
			ACNLog.d(TAG, "Invoke doGetFieldValue, but keyValue is mepty or null");
		} else {
			SQLiteDatabase db = getReadableDatabase();
			if(db != null) {
				Cursor c = db.query(DEFAULT_TABLE, new String[] {field},keyName + " = ?", new String[] {keyValue}, null, null, null);
				if(c == null) {
					ACNLog.d(TAG, "Query phonebook failed.");
				} else {
					// only the first matching record is used
					if(c.moveToNext()) {
						try {
							result = c.getString(0);
						}  catch (Exception e) {
							ACNLog.d(TAG, e);
						}
					} else {
						ACNLog.d(TAG, "No record match (Field = " + keyName + ", Value = " + keyValue + ")");
					}
					c.close();
				}
				db.close();
			}
		}

		return result;
	}
	
	/**
	 * Opens the file directly by its path in the context's database directory, read-write and
	 * without localized collators, rather than through getReadableDatabase. On an SQLException it
	 * logs the statement, closes the database and rethrows the exception to the caller.
	 */
	public void execSQL(String sql) {
		String dbPath = mContext.getDatabasePath(mName).getAbsolutePath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
		try {
			db.execSQL(sql);
		}catch(SQLException e) {
			ACNLog.d(TAG, "Failed to execute sql: " + sql );
			ACNLog.d(TAG, "Error is: " + e.toString());
			db.close();
			throw e;
		}
		
		db.close();
	}
	
	/**
	 * Returns null for an empty field name or an unavailable database, but an empty list when the
	 * table has no rows. Values are distinct and sorted by the field, and a value that fails to
	 * read is logged and skipped.
	 */
	public List<String> getAllValuesOfField(String field) {
		List<String> valuesOfField = null;
		if(ACNUtility.isStringEmptyOrNull(field)) {
			ACNLog.d(TAG, "Invoke getAllValuesOfField, but the field name is empty or null");
		} else {
			SQLiteDatabase db = getReadableDatabase();
			
			if(db != null) {
				valuesOfField = new ArrayList<String>();
				Cursor c = db.query(	DEFAULT_TABLE,
									new String[] {" DISTINCT " + field},
									null,
									null,
									null,
									null,
									field);
				if(c != null) {
					while(c.moveToNext()) {
						try {
							valuesOfField.add(c.getString(0));
						}  catch (Exception e) {
							ACNLog.d(TAG, e);
						}
					}
					c.close();
				} else {
					ACNLog.d(TAG, "Query phonebook failed.");
				}
				db.close();
			}
		}
		
		return valuesOfField;
	}
	
	/**
	 * Like {@link #doGetFieldValue(String, String, String)}, but an SSID key value is fuzzy matched first.
	 */
	public String getFieldValue(String field, String keyName, String keyValue) {
		String result = null;
		
		if(ACNUtility.isStringEmptyOrNull(field)) {
			ACNLog.d(TAG, "Invoke getFieldValue, but field name is empty or null");
		} else if(ACNUtility.isStringEmptyOrNull(keyName)) {
			ACNLog.d(TAG, "Invoke getFieldValue, but value is empty or null");
		} else if(ACNUtility.isStringEmptyOrNull(keyValue)) {
			ACNLog.d(TAG, "Invoke getFieldValue, but value is empty null");
		} else {
			
			if(keyName.equals(PB_FIELD_SSID)){
				/*fuzzy match*/
				keyValue = ssidFuzzyMatch(keyValue);
				if(ACNUtility.isStringEmptyOrNull(keyValue)) {
					return result;
				}
			}
			result = doGetFieldValue(field, keyName, keyValue);
		}

		return result;
	}
	
	/**
	 * Uses the same SSID resolution as getFieldValue and then builds the record with doGetRecord.
	 * Example: the input "CAFE" with a stored "cafe" queries for SSID = 'cafe'.
	 */
	public ACNPhoneBookDbRecord getRecord(String field, String value) {
		ACNPhoneBookDbRecord record = null;
		
		if(ACNUtility.isStringEmptyOrNull(field)) {
			ACNLog.d(TAG, "field name is empty or null");
		}else if(ACNUtility.isStringEmptyOrNull(value)) {
			ACNLog.d(TAG, "value is empty or null");
		} else {
			if(field.equals(PB_FIELD_SSID)){
				/*fuzzy match*/
				value = ssidFuzzyMatch(value);
				if(ACNUtility.isStringEmptyOrNull(value)) {
					return record;
				}
			}
			
			record = doGetRecord(field, value);
		}
		return record;
	}

	/**
	 * Returns null rather than an empty list when nothing matches, unlike getAllValuesOfField. It
	 * reads through getReadableDatabase and queries the given table, not Customer.
	 */
	public List<String> getValues(String tableName, String column, String keyColumn, String value) {
		List<String> values = null;
		SQLiteDatabase db = getReadableDatabase();
		if(db != null) {
			Cursor cursor = db.query(tableName, new String[] {"DISTINCT " + column}, keyColumn + " = ?", new String[] {String.valueOf(value)}, null, null, column);
			if (cursor != null) {
				while(cursor.moveToNext()) {
					if(values == null) {
						values = new ArrayList<String>();
					}
					values.add(cursor.getString(0));
				}
				cursor.close();
			} else {
				ACNLog.d(TAG, "Query database failed.");
			}
			
			db.close();
		}
		
		return values;
	}

	@Override
	public Version getVersion() {
		return new ACNModuleVersions(mContext).getPhoneBookVersion();
	}

	@Override
	public void setVersion(Version version) {
		new ACNModuleVersions(mContext).setPhoneBookVersion(version);
	}
}

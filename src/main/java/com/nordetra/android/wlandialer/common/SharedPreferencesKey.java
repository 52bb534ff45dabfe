/*
 * Gathers string constants naming saved settings such as download path, login method, update
 * version details, window width, roaming records and old card info. The values follow no single
 * rule: most drop the SHAREDPREFERENCES_ prefix, while the SP_ ones keep it. Changing a value
 * would stop it matching data saved earlier under the old string.
 */
package com.nordetra.android.wlandialer.common;

public class SharedPreferencesKey {
	public static final String SHAREDPREFERENCES_USER_DOWNLOAD_PATH = "DOWNLOAD_PATH"; // 用户下载路径
	public static final String SHAREDPREFERENCES_USER_SETTINGS = "USER_SETTINGS"; // 用户设置信息
	public static final String SHAREDPREFERENCES_OPEN_WIFI_DOWN = "OPEN_WIFI_DOWN";
	public static final String SHAREDPREFERENCES_ADREQUST_TS = "ADREQUST_TS";
	
	
	public static final String SHAREDPREFERENCES_LOGIN_METHOD = "LOGIN_METHOD"; // 登录的方式
	
	//存储新版本信息
	public static final String SHAREDPREFERENCES_UPDATE_VERSION = "UPDATE_VERSION";
	public static final String SHAREDPREFERENCES_UPDATE_VERSION_DES = "UPDATE_VERSION_DES";
	
	public static final String SHAREDPREFERENCES_NEW_VERSION_POLITE= "NEW_VERSION_POLITE";
	public static final String SP_NAME_WINDOW = "SP_NAME_WINDOW";
	public static final String SP_WINDOW_WIDTH = "SP_WINDOW_WIDTH";

	
	/**
	 * 漫游记录信息
	 */
	public static final String SHAREDPREFERENCES_ROAMING_PWD ="ROAMING_PWD";
	/**
	 * Stored beside ROAMING_PWD and ROAMING_INVOKED as part of the roaming record.
	 */
	public static final String SHAREDPREFERENCES_ROAMING_CURRENT_ACCOUNT = "ROAMING_CURRENT_ACCOUNT";
	public static final String SHAREDPREFERENCES_ROAMING_INVOKED = "ROAMING_INVOKED";
	
	public static final String SHAREDPREFERENCES_OLD_CARD_INFO="OLD_CARD_INFO";
	
}

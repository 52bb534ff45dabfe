/*
 * Holds shared constants for the Wi-Fi login flow: a timeout value plus numeric result codes for
 * login, licence checks, logout and WISPr authentication replies.
 */
package com.nordetra.wifi;

public class Global 
{

	/**
	 * Package-private, unlike the public codes below.
	 */
	static final boolean DEBUG=false;
	static final String TAG="Global";
	public static final boolean isInner = true;
	
	public static final int TIME_OUT = 10000;
	public static final int LOGIN_SUCCESS=0;
	public static final int LOGIN_NO_IP=10010;
	public static final int LOGIN_NO_SIGNAL = -4;
	public static final int LOGIN_NO_CONNECT_CHINANET= 10015; 
	public static final int LOGIN_NO_PORTAL_URL= 10100;
	public static final int LOGIN_NO_PORTAL_ENTRY= 10110;
	public static final int LOGIN_NO_CARD = 50110;
	public static final int LOGIN_CONN_ONLINE = 10020;
	public static final int LOGIN_LICENSE_FAILD = 12000;
	
	
	public static final int ACCOUNT_Invalid = 10002;
	public static final int SDK_NO_INIT = 10001;
	public static final int LOGIN_CANCEL = 10005;
	
	public static final int LICENCE_EXPIRED = 55;
	public static final int LICENCE_FAIL = 54;
	/**
	 * Licence codes overlap other groups, e.g. LICENCE_VALID and LOGIN_SUCCESS are both 0, so a
	 * caller must know which group a value belongs to before comparing.
	 */
	public static final int LICENCE_INVALID = -1;
	public static final int LICENCE_VALID = 0;
	
	/**
	 * Logout codes occupy 100–102, a range distinct from the login codes above.
	 */
	public static final int LOGOUTING = 100;
	public static final int LOGOUT_SUCCESS = 101;
	public static final int LOGOUT_FAIED = 102;
	
	public static final int LOGIN_AUTH_NO_RES = 31000;
	public static final int LOGIN_AUTH_RES_FORMAT_ERROR = 31005;
	public static final int LOGIN_AUTH_RES_WISP_ERROR = 31010;
	
}

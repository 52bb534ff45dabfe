/*
 * Maps integer login result codes onto three outcomes, user-facing messages and report entries.
 * handleLoginResutCode and isLoginSuccess agree that success means 0 or 10020.
 * getResultDetailMessage picks a string resource for each code and falls back to a default text.
 * reportLoginResultCode sends one or two records for each result through HotspotDataReport. The
 * LOGOUTING to LOGOUT_FAIED values use a separate 100 range.
 */
package com.nordetra.android.wlandialer.wifi;

import android.content.Context;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.client.ESurflingWiFiClient;
import com.nordetra.android.wlandialer.common.LogTool;

public class WifiAuthResult {
		
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_CONN_ONLINE = 10020;
 	public static final int TIME_OUT = 10000;
	public static final int ACCOUNT_Invalid = 10002;
    public static final int LOGIN_CANCEL = 10005;
 	public static final int LOGIN_NO_IP = 10010;
 	public static final int LOGIN_NO_PORTAL_URL = 10100;
 	public static final int LOGIN_NO_PORTAL_ENTRY = 10110;
 	public static final int LOGIN_NO_CONNECT_CHINANET = 10015;
 	public static final int LOGIN_FAILED = 20360;
 	public static final int LOGIN_AUTH_NO_RES = 31000;
 	public static final int LOGIN_AUTH_RES_FORMAT_ERROR = 31005;
 	public static final int LOGIN_AUTH_RES_WISP_ERROR = 31010;
	public static final int LOGIN_LICENSE_FAILD = 12000;	
	
 	public static final int LOGIN_NO_SUITABLE_CARD = 53019;
 	public static final int LOGIN_BEAN_IS_NOT_ENOUGH = 53020;
 	public static final int LOGIN_FETCH_CARD_USER_NOT_LOGIN = 53021;
 	public static final int LOGIN_FETCH_CARD_FAILED = 59999;
 	public static final int LOGIN_NO_CARD = 50110;
 	
 	public static final int SDK_NO_INIT = 10001;
 	
 	public static final int LOGOUTING=100;
 	public static final int LOGOUT_SUCCESS=101;
 	public static final int LOGOUT_FAIED=102;  	
 	
 	public static int handleLoginResutCode(int resultCode){
 		// Collapses any code into LOGIN_SUCCESS, TIME_OUT or LOGIN_FAILED: 10020 gives 0, 10005
 		// gives 10000, and 31005 or an unlisted code such as 59999 gives 20360. Every branch
 		// overwrites the initial value.
 		int handledCode=LOGIN_FAILED;
 		
 		switch(resultCode){
			case WifiAuthResult.LOGIN_SUCCESS:
			case WifiAuthResult.LOGIN_CONN_ONLINE:
				handledCode=WifiAuthResult.LOGIN_SUCCESS;
				break;  
			case WifiAuthResult.LOGIN_CANCEL:
			case WifiAuthResult.TIME_OUT:
				handledCode=WifiAuthResult.TIME_OUT;
				break; 
			default :
				handledCode=WifiAuthResult.LOGIN_FAILED;
				break;
		 }  
 		
 		return handledCode; 		
 	}
 	
 	 	
 	/**
 	 * Uses the same success set as handleLoginResutCode, so for any c this equals
 	 * handleLoginResutCode(c)==LOGIN_SUCCESS.
 	 */
 	public static boolean isLoginSuccess(int resultCode){
 		if(resultCode==WifiAuthResult.LOGIN_SUCCESS || resultCode==WifiAuthResult.LOGIN_CONN_ONLINE)
 			return true;
 		return false;
 	}
 	
 	/**
 	 * True only for 10100 and 10110, the two codes that share one message in
 	 * getResultDetailMessage.
 	 */
 	public static boolean isGetPortalOrEntityError(int resultCode){
 		if(resultCode==WifiAuthResult.LOGIN_NO_PORTAL_URL || resultCode==WifiAuthResult.LOGIN_NO_PORTAL_ENTRY)
 			return true;
 		return false;
 	}
 	
 	
 	/**
 	 * for  data report
 	 * @param resultCode
 	 * @param intentCode
 	 * @param eSurflingClient
 	 */
 	public static void reportLoginResultCode(int resultCode ,int intentCode,ESurflingWiFiClient eSurflingClient ){		 
			try {
				// With a null client the first getLoginAccountName call throws before any record
				// is made, and the catch logs it.
				switch(resultCode){
				case WifiAuthResult.LOGIN_SUCCESS:
				case WifiAuthResult.LOGIN_CONN_ONLINE:
					HotspotDataReport.record("Login", resultCode, eSurflingClient.getLoginAccountName(), intentCode);
					break;	
				// The three card-related failures are reported as LOGIN_FAILED plus LOGIN_NO_CARD,
				// so their own codes never reach the report; for example, 53020 yields records
				// 20360 and 50110.
				case WifiAuthResult.LOGIN_BEAN_IS_NOT_ENOUGH:
				case WifiAuthResult.LOGIN_FETCH_CARD_USER_NOT_LOGIN:
				case WifiAuthResult.LOGIN_NO_SUITABLE_CARD:
					HotspotDataReport.record("Login",WifiAuthResult.LOGIN_FAILED,eSurflingClient.getLoginAccountName(),  intentCode);
					HotspotDataReport.record("Login",WifiAuthResult.LOGIN_NO_CARD,eSurflingClient.getLoginAccountName(),  intentCode);					
				   break;
				// Every other code, failure or not, yields two records: the generic 20360 first,
				// then the raw code. For example, 31000 gives 20360 and then 31000.
				default:  
					HotspotDataReport.record("Login",WifiAuthResult.LOGIN_FAILED,eSurflingClient.getLoginAccountName(),  intentCode);
					HotspotDataReport.record("Login",resultCode, eSurflingClient.getLoginAccountName(), intentCode);
				   break;
				}
			} catch (Exception e) {
				LogTool.e(e);
			}	
	
 	}
 	
 	/**
 	 * context must be non-null, since there is no catch here. Pairs that share a text are 0/10020,
 	 * 10005/10000, 10100/10110 and 31005/31010. Any unlisted code, 59999 included, gets the
 	 * default text.
 	 */
 	public static String getResultDetailMessage(Context context,int resultCode) {
        String title = "";
		switch (resultCode) {
			case WifiAuthResult.LOGIN_SUCCESS:
			case WifiAuthResult.LOGIN_CONN_ONLINE:
				title = context.getString(R.string.hotspot_login_success);
				break;
			case WifiAuthResult.LOGIN_CANCEL:
			case WifiAuthResult.TIME_OUT:
				title = context.getString(R.string.hotspot_login_time_out);
				break;
			case WifiAuthResult.LOGIN_NO_PORTAL_URL:
			case WifiAuthResult.LOGIN_NO_PORTAL_ENTRY:
				title = context.getString(R.string.hotstpot_login_failed_portal_entity_error);
				break;
			case WifiAuthResult.LOGIN_AUTH_NO_RES:
				title = context.getString(R.string.hotspot_login_failed_auth_no_res);
				break;
			case WifiAuthResult.LOGIN_AUTH_RES_FORMAT_ERROR:
			case WifiAuthResult.LOGIN_AUTH_RES_WISP_ERROR:
				title = context.getString(R.string.hotspot_login_failed_auth_error);
				break;
			case WifiAuthResult.LOGIN_NO_SUITABLE_CARD:
				title = context.getString(R.string.hotspot_login_server_busy);
				break;
			case WifiAuthResult.LOGIN_NO_CARD:
				title = context.getString(R.string.hotspot_login_server_error);
				break;
			case WifiAuthResult.LOGIN_BEAN_IS_NOT_ENOUGH:
				title = context.getString(R.string.hotspot_login_bean_not_enough);
				break;
			case WifiAuthResult.LOGIN_FETCH_CARD_USER_NOT_LOGIN:
				title = context.getString(R.string.hotspot_login_only_one_device_can_use);
				break;
			default:
				title = context.getString(R.string.hotspot_login_default);
				break;
		}
        return title;
    }
}

/*
 * Holds one process-wide Wi-Fi login state in static fields and pushes each change to registered
 * listeners, synchronously and in registration order. init reads the radio and SSID through
 * WifiTool and can move only to WLAN_CLOSE or CONNECTED. setState applies the states callers pass
 * in, but ignores some of them while a login is underway or done. getStateTexts turns the current
 * state into two display strings and needs init to have run first, because several of its branches
 * read the SSID through the WifiTool that init creates.
 */
package com.nordetra.android.wlandialer.wifi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.WifiTool;

import java.util.ArrayList;

public class LoginState2 {

	public static final String TAG="Nordetra:LoginState2";
	public static final boolean       DBG=false;
	private static LoginState    mLastState=LoginState.DISCONNECTED;
	/**
	 * Starts as DISCONNECTED; only init and setState write it, and each write is followed by
	 * notifying every listener.
	 */
	private static LoginState    mCurrentState=LoginState.DISCONNECTED;
	/**
	 * Created lazily by init and null until then, so the SSID reads in getStateTexts throw before
	 * init runs and are caught there.
	 */
	private static WifiTool            mWifiTool;
	/**
	 * Entries are compared by reference, so the same instance is stored once; callbacks run in
	 * insertion order.
	 */
	private static ArrayList<LoginStateListener> mPanelStateListeners=new ArrayList<LoginStateListener>();
	private static String mLoginFailedHint="";

	public enum LoginState {
		USER_NOT_LOGIN,//用户未登陆
		PRE_LOGIN,//预登陆状态
		WLAN_CLOSE,//无线网络关闭
		OBTAINING_IPADDR,//正在获取IP
		DISCONNECTED,//无上网可用(如携带的WIFI列表不在范围内)
		CONNECTING,//WIFI connecting
		CONNECTED,//WIFI connected
		LOGING,//正在登陆
		LOGIN_SUCCESS,//已登陆
		LOGIN_FAILED,//登陆失败
		LOGIN_TIME_OUT,//登陆超时
		LOGOUTING,//正在登出
		CONNECT_FAILED, // 热点异常
		FORCE_QUIT,//强制退出
	}
	
	/**
	 *
	 * @return	是否已经登陆过
	 */
	public static boolean isLoggedIn() {
		// Only LOGIN_SUCCESS counts; LOGING and CONNECTED both give false.
		return (mCurrentState == LoginState.LOGIN_SUCCESS);
	}
	
	public static void setListener(LoginStateListener listener){
		try {
			// Uses an identity scan rather than equals(), so two distinct listener objects are
			// both kept even if they compare equal.
			boolean bExist=false;
			if(mPanelStateListeners.size()>0){
				for(LoginStateListener item:mPanelStateListeners){
					if(listener==item){
						bExist=true;
						break;
					}
				}
			}
			if(!bExist)
				mPanelStateListeners.add(listener);
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void removePanelStateListener(LoginStateListener listener){
		try {
			if(mPanelStateListeners.size()>0){
				for(LoginStateListener item:mPanelStateListeners){
					if(listener==item){
						// Leaving the loop right after remove stops the for-each iterator from
						// advancing over the changed list, which would throw
						// ConcurrentModificationException.
						mPanelStateListeners.remove(listener);
						break;
					}
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void clearPanelStateListener(){
		if(mPanelStateListeners.size()>0){
			mPanelStateListeners.clear();
		}
	}
	
	/**
	 * Only moves to WLAN_CLOSE or CONNECTED. With Wi-Fi on and an empty SSID the state stays as it
	 * is. Unlike update(LoginState), this path has no guard, so an SSID replaces LOGING or
	 * LOGIN_SUCCESS with CONNECTED.
	 */
	public static void init(Context context){
		try {
			if(mWifiTool==null)
				mWifiTool=WifiTool.getInstance(context);
			// Radio off wins over any SSID: WLAN_CLOSE is set whatever the current state is, and
			// listeners hear it only when it is new.
			if(!mWifiTool.isWifiEnabled()){
				if(mCurrentState!=LoginState.WLAN_CLOSE){
					mCurrentState=LoginState.WLAN_CLOSE;
					// Listeners are called inside the try, here and in setState, so one that
					// throws keeps the rest from being told; the state is already updated by then.
					for(LoginStateListener item:mPanelStateListeners){
						item.onLoginStateChanged(mCurrentState);
					}
				}
			}
			else{
				String currentSSID = mWifiTool.getCurrentSsid();
				// The state guard keeps a repeated init while already CONNECTED from notifying
				// anyone again.
				if(currentSSID!=null && !TextUtils.isEmpty(currentSSID) && mCurrentState!=LoginState.CONNECTED){
					mCurrentState=LoginState.CONNECTED;
					for(LoginStateListener item:mPanelStateListeners){
						item.onLoginStateChanged(mCurrentState);
					}
				}
			}
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void setState(LoginState state){
		try {
			Log.d(TAG,"update state is "+state);
			// Ignored transitions, case by case: from PRE_LOGIN or USER_NOT_LOGIN to CONNECTED,
			// and from LOGING or LOGIN_SUCCESS to PRE_LOGIN, USER_NOT_LOGIN or CONNECTED; the
			// empty block drops them without notice. Example: with state LOGIN_SUCCESS,
			// setState(CONNECTED) leaves LOGIN_SUCCESS, while with state CONNECTED,
			// setState(LOGING) moves to LOGING.
			if(((mCurrentState==LoginState.PRE_LOGIN || mCurrentState==LoginState.USER_NOT_LOGIN)&& state==LoginState.CONNECTED) 
					|| ((mCurrentState==LoginState.LOGING || mCurrentState==LoginState.LOGIN_SUCCESS) && mCurrentState!=LoginState.FORCE_QUIT && ((state==LoginState.PRE_LOGIN || state==LoginState.USER_NOT_LOGIN))
							|| ((state==LoginState.CONNECTED) && (mCurrentState==LoginState.LOGING || mCurrentState==LoginState.LOGIN_SUCCESS)))){		
			}
			else{
				// A call with the same state does nothing, so two setState(LOGING) calls in a row
				// produce one callback.
				if(mCurrentState!=state){
					mCurrentState=state;
					for(LoginStateListener item:mPanelStateListeners){
						item.onLoginStateChanged(mCurrentState);
					}
				}
			}			
		} catch (Exception e) {
			LogTool.e(e);
		}
	}
	
	public static void setLoginFailedStateHint(String hint){
		mLoginFailedHint=hint;
	}
	
	public static LoginState getState(){
		return mCurrentState;
	}
	
	public interface LoginStateListener{
		void onLoginStateChanged(LoginState state);
	}
	
	/**
	 * Returns null for a null context; otherwise returns a two-slot array holding a headline and a
	 * detail line. LOGIN_SUCCESS, LOGOUTING and FORCE_QUIT have no branch and get two empty
	 * strings. CONNECT_FAILED reuses the DISCONNECTED texts, and LOGIN_TIME_OUT reuses the
	 * LOGIN_FAILED headline.
	 */
	public static String[] getStateTexts(Context context){
		String[] wifidial_state;
		if(context == null){
			wifidial_state = null;
		}else{
			Log.d(TAG,"getSummary => mCurrentState ="+mCurrentState);
			wifidial_state  = new String[2];
		    try {
		    	if(mCurrentState==LoginState.USER_NOT_LOGIN){
		    		wifidial_state[0]=context.getString(R.string.wifi_30_min_free);
		    		wifidial_state[1]=context.getString(R.string.free_earned);
		    	}
		    	else if(mCurrentState==LoginState.WLAN_CLOSE){
		    		wifidial_state[0]=context.getString(R.string.wlan);
		    		wifidial_state[1]=context.getString(R.string.close);
		    	}
		    	else if(mCurrentState==LoginState.DISCONNECTED){
		    		wifidial_state[0]=context.getString(R.string.wifi_has_not_connected);
		    		wifidial_state[1]=context.getString(R.string.wifi_network);
		    	}
		    	else if(mCurrentState==LoginState.CONNECTED){
	                wifidial_state[0] = context.getString(R.string.wifi_has_connected);
	               	wifidial_state[1] = mWifiTool.getCurrentSsid();
	                // If the SSID equals this marker, in any letter case, both slots are blanked.
	                if(wifidial_state[1] != null &&
	                   wifidial_state[1].equalsIgnoreCase("<unknown ssid>")){
	                	wifidial_state[0] = "";
	                	wifidial_state[1] = "";
	                }
	                // A blanked "" falls through this check. A null SSID throws here, and the
	                // catch returns the array with slot 0 set and slot 1 null. Only an SSID of
	                // exactly "0x", in any case, swaps in the hotspot-exception texts.
	                if("0x".equals(wifidial_state[1].toLowerCase())){
	                	wifidial_state[0] = context.getString(R.string.wifi_hotpot_exception);
	                	wifidial_state[1] = context.getString(R.string.wifi_hotpot_retry);
	                }
		    	}
		    	else if(mCurrentState==LoginState.OBTAINING_IPADDR){
		    		wifidial_state[0]=context.getString(R.string.ongoing_get);
		    		wifidial_state[1]=context.getString(R.string.IP_address);
		    	}
		    	else if(mCurrentState==LoginState.CONNECTING){
		    		wifidial_state[0]=context.getString(R.string.wifi_is_connecting);
		    		wifidial_state[1]=mWifiTool.getCurrentSsid();
		    	}
		    	else if(mCurrentState==LoginState.LOGING){
		    		wifidial_state[0]=context.getString(R.string.wifi_loging);
		    		wifidial_state[1]=mWifiTool.getCurrentSsid();
		    	}
		    	else if(mCurrentState==LoginState.LOGIN_FAILED){
		    		wifidial_state[0]=context.getString(R.string.wifi_login_failed);
		    		wifidial_state[1]=mWifiTool.getCurrentSsid();
		    	}
		    	else if(mCurrentState==LoginState.LOGIN_TIME_OUT){
		    		wifidial_state[0]=context.getString(R.string.wifi_login_failed);
		    		wifidial_state[1]=context.getString(R.string.wifi_login_time_out);
		    	}
		    	else if(mCurrentState==LoginState.CONNECT_FAILED){
		    		wifidial_state[0]=context.getString(R.string.wifi_has_not_connected);
		    		wifidial_state[1]=context.getString(R.string.wifi_network);
		    	}
		    	else if(mCurrentState==LoginState.PRE_LOGIN){
		    		wifidial_state[0]=context.getString(R.string.click_me);
		    		wifidial_state[1]=context.getString(R.string.start_login);
		    	}
		    	else{
		    		wifidial_state[0]="";
		    		wifidial_state[1]="";    		
		    	}
	        } catch (Exception e) {
	        	LogTool.e(e);
	        }
		}
	    
		return wifidial_state;
	}
}

/*
 * Reports and toggles mobile data through ConnectivityManager. The constructor caches the manager
 * and the context, and the two reflection helpers reach the data getter and setter by name. Each
 * toggle then announces the new state with a broadcast, while hasMobileNetwork scans all networks
 * on its own.
 */
package com.nordetra.android.wlandialer.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

/**
 * The class of APNUtil.
 */
public class APNUtil {
    private ConnectivityManager connectivityManager;

	/** * Constructor of APNUtil */
	public APNUtil(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.context = context;
	}

	/**
	 * The Context
	 */
	private Context context;

	/**
	 * Returns true at the first network of mobile type that reports itself available. Finding
	 * none, or any exception such as a null array, yields false.
	 */
	public final boolean hasMobileNetwork() {
        boolean hasMobile = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfos =  conn.getAllNetworkInfo();

            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isAvailable()) {
                    hasMobile = true;
                    return hasMobile;
                } 
            }
        } catch (Exception e) {
        }
        return hasMobile;
    }
	
	
	/** check out apn enable status. */
	public final boolean isMobileDataEnabled() {
		boolean result = false;
		try{
			// The getter is looked up by name at runtime, so a missing method or a failed call
			// lands in the catch and leaves false.
			result = (Boolean) invokeConnectivityMethod("getMobileDataEnabled");
		}catch (Exception e) {
			e.printStackTrace();
			Logger.log("Exception", e.getMessage(), e);
		}
		return result;
	}

	/** enabled apn. */
	public final void enableMobileData() {
		Logger.log("APNUtil", "OpenApn");
		try{
			// A throwing setter jumps to the empty catch, so the broadcast below is sent only
			// after the setter call returned.
			invokeConnectivityMethod("setMobileDataEnabled", true);
			Intent intent = new Intent("android.intent.action.MOBILEDATA_MODE");
			// Receivers read a boolean "state" extra, which is true here and false in
			// disableMobileData, plus a "sender" extra.
			intent.putExtra("state", true);
			Logger.WriteLog("android.intent.action.MOBILEDATA_MODE [ state  : %s ]", new Object[]{" true"});
			intent.putExtra("sender", "MobileDataEnabler");
			context.sendBroadcast(intent);
		}catch (Exception e) {
		}
	}

	/** disabled apn. */
	public final void disableMobileData() {
		Logger.log("APNUtil", "CloseApn");
		try {
			invokeConnectivityMethod("setMobileDataEnabled", false);
			Intent intent = new Intent("android.intent.action.MOBILEDATA_MODE");
			intent.putExtra("state", false);
			Logger.WriteLog("android.intent.action.MOBILEDATA_MODE [ state  : %s ]", new Object[]{" false"});
			intent.putExtra("sender", "MobileDataEnabler");
			context.sendBroadcast(intent);
		}catch (Exception e) {
		}
	}

	/**
	 * Invoke method name.
	 */
	private Object invokeConnectivityMethod(String invokeName)throws Exception {
		Class<? extends ConnectivityManager> pClass = connectivityManager.getClass();
		Method method = pClass.getMethod(invokeName);
		Object result = method.invoke(connectivityManager);
		return result;
	}

	/**
	 * Invoke method with parameter.
	 */
	private Object invokeConnectivityMethod(String invokeName, boolean mark)throws Exception {
		Class<? extends ConnectivityManager> pClass = connectivityManager.getClass();
		// Boolean.TYPE selects the overload with a primitive boolean parameter, and getMethod
		// throws NoSuchMethodException when no such method exists.
		Method method = pClass.getMethod(invokeName,Boolean.TYPE);
		Object result = method.invoke(connectivityManager, mark);
		return result;
	}

}

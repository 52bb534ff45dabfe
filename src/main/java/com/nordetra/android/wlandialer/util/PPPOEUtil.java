/*
 * Starts and stops PPPoE through hidden platform hooks that can only be reached by reflection. A
 * static flag, read once from a system property, reports whether the device has PPPoE turned on.
 * Each instance holds the WifiManager taken from its Context, and its start and stop methods call
 * that manager's non-public PPPoE methods. Every failure is logged and swallowed, never rethrown.
 */
package com.nordetra.android.wlandialer.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PPPOEUtil {

	/**
	 * This is evaluated once, when the class loads, so later changes to the system property are
	 * not seen.
	 */
	public final static boolean pppoeEnabled = readPppoeEnabled();
	
	private Context context; 
	private WifiManager wifiManager;

	public PPPOEUtil(Context context){
		this.context = context;
		this.wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
	}
	
	private static boolean readPppoeEnabled() {
		boolean isPPPOE = false;
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			// SystemProperties.getInt(key, default) is found by reflection. Passing 0 as the
			// default makes a missing property read as disabled, and only the exact value 1 turns
			// the flag on, so a value of 2 still gives false.
			Method method = systemProperties.getDeclaredMethod("getInt", String.class, Integer.TYPE);
			Object result = method.invoke(null, "ro.config.pppoe_enable", 0);
			if (result == null)
				return false;
			int available = (Integer) result;
			isPPPOE = available == 1;
		} catch (Exception e) {
			// Any reflection failure, such as the class not existing on a given build, leaves the
			// result false.
			Logger.error("NORDETRA", "isPPPoe", e);
		}
		return isPPPOE;
	}

	// 停止pppoe.反射.
	public final void stopPppoe() {
		try {
			// The method is looked up on the WifiManager's runtime class. Where that class has no
			// public no-argument stopPPPOE, the error is logged and the call does nothing.
			Method m = wifiManager.getClass().getMethod("stopPPPOE");
			m.invoke(wifiManager);
			Logger.info("AKA", "stopPPPOE");
		} catch (Exception e) {
			Logger.info("test", "stopPppoe error");
		}
	}

	// 启动pppoe.反射.
	public final boolean startPppoe(String username, String password) {
		boolean startStatus = false;
		try {
			// The config type is found by name and filled through its public username and password
			// fields, so it needs a public no-argument constructor and those exact field names.
			Class pppoeclass = Class.forName("android.net.wifi.PPPOEConfig");
			Constructor con;
			con = pppoeclass.getConstructor();
			Object cinstance = con.newInstance();

			Field username_field = pppoeclass.getField("username");
			username_field.set(cinstance, username);

			Field password_field = pppoeclass.getField("password");
			password_field.set(cinstance, password);

			Object[] arg = new Object[1];
			arg[0] = cinstance;

			Method method = wifiManager.getClass().getMethod("startPPPOE",
					Class.forName("android.net.wifi.PPPOEConfig"));
			method.setAccessible(true);
			method.invoke(wifiManager, arg);
			Logger.info("test", "startPPPOE ok");
			// This line is reached only when invoke returns normally, and startPPPOE's own return
			// value is ignored. True means the call did not throw, not that the link came up.
			startStatus = true;
		} catch (Exception e) {
			e.printStackTrace();
			// invoke wraps exceptions thrown inside startPPPOE, so the wrapped cause's message is
			// logged to show the platform's own reason.
			if (e instanceof InvocationTargetException) {
				Logger.info("test",
						"error="
								+ ((InvocationTargetException) e)
										.getTargetException().getMessage());
				e.printStackTrace();
			}
			Logger.info("test", "error startPppoe e=" + e.getMessage());
		}
		return startStatus;
	}
}

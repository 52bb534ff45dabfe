package com.nordetra.android.wlandialer;

import android.os.Build;

/**
 * The phone's maker and model, as the earn-beans requests send them.
 */
public class AppConfig {
	public static String manufacturer = Build.MANUFACTURER;
	public static String deviceModel = Build.MODEL;
}

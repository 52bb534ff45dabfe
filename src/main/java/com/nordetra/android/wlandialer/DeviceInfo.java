/*
 * Exposes the running device's SDK version string, manufacturer and model as constants read once
 * from Build.
 */
package com.nordetra.android.wlandialer;

import android.os.Build;

public class DeviceInfo {
	final public static String sdkVersion = Build.VERSION.SDK;
	final public static String manufacturer = Build.MANUFACTURER;
	final public static String model = Build.MODEL;
}

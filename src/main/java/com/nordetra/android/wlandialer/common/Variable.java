/*
 * Holds one mutable static flag, WIFI_SERVICE_READY, which starts false and is shared by all
 * readers.
 */
package com.nordetra.android.wlandialer.common;

public class Variable {

	public static boolean WIFI_SERVICE_READY = false;
}

/* Stand-in for the Ixtetor roaming SDK's logger: the Android log. */
package com.ixtetor.wifi.utility;

import android.util.Log;

public class ACNLog {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void d(String tag, Throwable error) {
		Log.d(tag, "", error);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, Throwable error) {
		Log.e(tag, "", error);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}
}

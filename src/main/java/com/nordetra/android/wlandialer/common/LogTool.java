package com.nordetra.android.wlandialer.common;

import android.util.Log;

/**
 * Logs the exceptions that the app catches.
 */
public class LogTool {
	private static final String TAG = "wlandialer";

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void e(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}
}

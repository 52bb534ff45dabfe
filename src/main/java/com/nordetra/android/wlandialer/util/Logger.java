package com.nordetra.android.wlandialer.util;

/**
 * The app's logger under the names its callers use; tool.Logger does the work and stays silent until
 * EnableLogFile(true).
 */
public class Logger extends com.nordetra.android.wlandialer.tool.Logger {

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void log(String tag, String msg, Throwable t) {
		d(tag, msg, t);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		e(tag, msg, t);
	}
}

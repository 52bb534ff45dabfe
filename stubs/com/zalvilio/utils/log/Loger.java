/* Stand-in for the roaming wrapper's logger: writes each line to the Android log, tagged with its log folder. */
package com.zalvilio.utils.log;

import android.util.Log;

public class Loger {
	public static void write(String path, String message) {
		Log.d(path, message);
	}
}

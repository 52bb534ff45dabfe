package com.nordetra.android.wlandialer.util;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Helpers of the older views: sizes in dp without a Context (the system's density) and an elapsed
 * time as h:mm:ss.
 */
public class NetworkUtil {

	public static int dp(int dp) {
		return dipToPx(dp);
	}

	public static int dipToPx(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static String formatTime(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}

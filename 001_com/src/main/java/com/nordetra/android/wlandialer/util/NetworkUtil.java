package com.nordetra.android.wlandialer.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.nordetra.android.wlandialer.R;

import java.util.Locale;

/**
 * Helpers of the older views: sizes in dp without a Context (the system's density) and an elapsed
 * time as h:mm:ss.
 */
public class NetworkUtil {

	/** Asks the launcher for a home-screen shortcut that starts the app as its icon does. */
	public static void createShortcut(Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
	}

	public static void markShortcutCreated(Context context) {
		context.getSharedPreferences("WLAN_LOGIN_INFOS", 0).edit().putBoolean("shortcut_created", true).commit();
	}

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

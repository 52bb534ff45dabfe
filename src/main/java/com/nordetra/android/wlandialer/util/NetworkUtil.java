package com.nordetra.android.wlandialer.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.wifi.LoginState2;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Helpers of the older views: sizes in dp without a Context (the system's density), an elapsed
 * time as h:mm:ss, the kind of network the phone is on and text files of the cache.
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
		context.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE).edit().putBoolean("shortcut_created", true).commit();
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

	/**
	 * 0: no usable network; 1: a network other than Wi-Fi (or type 1 asked); on Wi-Fi (type 0), 2 an
	 * operator hotspot logged in, 3 an operator hotspot not logged in, 4 any other hotspot.
	 */
	public static int getNetworkType(Context context, int type) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return 0;
		}
		if (type != 0 || info.getType() != ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		WifiTool wifiTool = WifiTool.getInstance(context);
		if (!wifiTool.isOperatorHotspot(wifiTool.getCurrentSsid())) {
			return 4;
		}
		return LoginState2.isLoggedIn() ? 2 : 3;
	}

	/** The file's text, or "" when it can't be read. */
	public static String readFile(File file) {
		try {
			return FileUtils.readFileToString(file, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static void writeFile(File file, String text) {
		try {
			FileUtils.writeStringToFile(file, text, "UTF-8");
		} catch (IOException e) {
			LogTool.e(e);
		}
	}
}

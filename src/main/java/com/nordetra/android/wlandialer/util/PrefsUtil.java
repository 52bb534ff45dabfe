package com.nordetra.android.wlandialer.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.nordetra.android.wlandialer.common.SharedPreferencesKey;

/**
 * The user's settings, read from the preferences where the settings screen writes them: the
 * default preferences, WLAN_LOGIN_INFOS and USER_SETTINGS.
 */
public class PrefsUtil {

	/** The address of the hot word that the notification showed last ("showNotification"). */
	public static String getLastHotWordUrl(Context context) {
		return context.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE).getString("showNotification", "");
	}

	public static boolean isWifiNotificationEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NOTIFICATION_WIFI_ENABLE", true);
	}

	public static boolean isAutoLoginEnabled(Context context) {
		return context.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE).getBoolean("REMEMBERPWISAUTOLOGIN", true);
	}

	public static boolean isOpen3gEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("OPEN_CDMANET_ENABLE", false);
	}

	public static boolean isWifiDownEnabled(Context context) {
		return context.getSharedPreferences(SharedPreferencesKey.SHAREDPREFERENCES_USER_SETTINGS, Context.MODE_PRIVATE)
				.getBoolean(SharedPreferencesKey.SHAREDPREFERENCES_OPEN_WIFI_DOWN, false);
	}

	/** An index into the array auto_disconnect_label; 0 is "never". */
	public static int getAutoDisconnectIndex(Context context) {
		return context.getSharedPreferences("WLAN_LOGIN_INFOS", Context.MODE_PRIVATE).getInt("auto_disconnect", 0);
	}

	/** The description of the newest release that the update check downloaded, or null. */
	public static String getUpdateMessage(Context context) {
		return context.getSharedPreferences(SharedPreferencesKey.SHAREDPREFERENCES_USER_SETTINGS, Context.MODE_PRIVATE)
				.getString(SharedPreferencesKey.SHAREDPREFERENCES_UPDATE_VERSION_DES, null);
	}
}

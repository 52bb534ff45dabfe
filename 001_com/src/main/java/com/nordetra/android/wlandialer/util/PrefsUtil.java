package com.nordetra.android.wlandialer.util;

import android.content.Context;

/**
 * The app's settings and remembered values in its preferences (WLAN_LOGIN_INFOS).
 */
public class PrefsUtil {

	/** The address of the hot word that the notification showed last ("showNotification"). */
	public static String getLastHotWordUrl(Context context) {
		return context.getSharedPreferences("WLAN_LOGIN_INFOS", 0).getString("showNotification", "");
	}
}

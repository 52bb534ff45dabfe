package com.nordetra.android.wlandialer.download;

import android.content.Context;

import com.nordetra.android.wlandialer.WlanApplication;

/**
 * Gives the download classes the application's context.
 */
public class UIManager {
	private static UIManager instance;

	public static synchronized UIManager getInstance() {
		if (instance == null) {
			instance = new UIManager();
		}
		return instance;
	}

	public Context getBaseContext() {
		return WlanApplication.getInstance();
	}
}

package com.nordetra.android.wlandialer.download;

import android.content.Context;

/**
 * Holds the application's context for the download classes; the application sets it at start.
 */
public class UIManager {
	private static UIManager instance;
	private Context baseContext;

	public static synchronized UIManager getInstance() {
		if (instance == null) {
			instance = new UIManager();
		}
		return instance;
	}

	public Context getBaseContext() {
		return baseContext;
	}

	public void setBaseContext(Context baseContext) {
		this.baseContext = baseContext;
	}
}

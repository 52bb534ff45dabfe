package com.nordetra.android.wlandialer.common;

public class Constant {
	/** This app's id toward the app's servers (senderSysID). */
	public static final String APP_ID = "WLANDIALER";
}

package com.nordetra.android.wlandialer.bean;

import android.content.Context;

/**
 * A push message as receiver.PushReceiver received it and util.WlandialerDbHelper keeps it: its
 * title, its text and the address that it opens.
 */
public class PushMessage2 {
	public long id;
	public String title;
	public String description;
	public String url;
	public boolean read;

	/**
	 * Messages reach the phone by push alone, and PushReceiver stores each as it arrives, so there
	 * is no list to pull from the server: the stored messages are all there are.
	 */
	public static boolean fetchNotifications(Context context) {
		return true;
	}
}

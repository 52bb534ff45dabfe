package com.nordetra.android.wlandialer.b;

import android.os.Environment;

/**
 * The default download folder, where the app's downloads go unless the user picked another.
 */
public class a_2 {
	public static final String a = Environment.getExternalStorageDirectory() + "/AKAZAMDOWNLOAD";
}

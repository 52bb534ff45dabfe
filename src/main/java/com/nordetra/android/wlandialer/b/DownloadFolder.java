package com.nordetra.android.wlandialer.b;

import android.os.Environment;

/**
 * The default download folder, where the app's downloads go unless the user picked another.
 */
public class DownloadFolder {
	public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory() + "/AKAZAMDOWNLOAD";
}

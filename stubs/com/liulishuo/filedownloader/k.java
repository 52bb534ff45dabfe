/*
 * Stand-in: FileDownloader's setup class under its ProGuard name "k"; a(Context) keeps the application context for
 * the downloader, a() is the downloader itself (getImpl).
 */
package com.liulishuo.filedownloader;

import android.content.Context;

public class k {
	static Context context;

	public static void a(Context context) {
		k.context = context.getApplicationContext();
	}

	public static FileDownloader a() {
		return FileDownloader.a();
	}
}

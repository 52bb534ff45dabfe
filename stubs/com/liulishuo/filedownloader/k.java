/*
 * Stand-in: FileDownloader's setup class under its ProGuard name "k"; a(Context) is the setup, which this downloader
 * does not need, a() is the downloader itself (getImpl).
 */
package com.liulishuo.filedownloader;

import android.content.Context;

public class k {
	public static void a(Context context) {
	}

	public static FileDownloader a() {
		return FileDownloader.a();
	}
}

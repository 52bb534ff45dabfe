/* Stand-in: UMeng analytics under its ProGuard name "c" (a(Context,String) event, a/b(String) page start/end, b/a(Context) resume/pause); records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class c {
	public static void a(Context context, String eventId) {
	}

	public static void a(String page) {
	}

	public static void b(String page) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}

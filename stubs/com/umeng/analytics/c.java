/* Stand-in: UMeng analytics' MobclickAgent under its ProGuard name (no analytics service here); records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class c {
	/** onPageStart */
	public static void a(String page) {
	}

	/** onPageEnd */
	public static void b(String page) {
	}

	/** onPause */
	public static void a(Context context) {
	}

	/** onResume */
	public static void b(Context context) {
	}
}

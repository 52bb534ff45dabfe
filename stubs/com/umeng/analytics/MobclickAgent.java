/* Stand-in: UMeng analytics' MobclickAgent (no analytics service here); records nothing. */
package com.umeng.analytics;

public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}

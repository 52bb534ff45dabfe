/* Stand-in: the analytics SDK's page API (no analytics service here); records nothing. */
package com.data.analytics;

public class Analytics {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}

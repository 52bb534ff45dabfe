/* Stand-in: the analytics SDK's setup call (no analytics service here); records nothing. */
package com.analytics.sdk;

public class Analytics {
	public static void setDebugMode(boolean debug) {
	}
}

/* Stand-in: the analytics SDK's event API (no analytics service here); records nothing. */
package com.analytics.agent;

import android.content.Context;

import java.util.Map;

public class Analytics {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
	}
}

/* Stand-in: the Sina Weibo client's request parameters (no Weibo service here). */
package com.nordetra.android.wlandialer.xinlangweibo;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}
}

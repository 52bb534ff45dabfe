/* Stand-in: the Sina Weibo client's request parameters (no Weibo service here); the client posts nothing, so it
 * keeps none. */
package com.nordetra.android.wlandialer.xinlangweibo;

public class WeiboParameters {

	public void add(String key, String value) {
	}
}

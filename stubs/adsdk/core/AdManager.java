/* Stand-in: the ad SDK's AdManager (an ad service that can't be had); init accepts the app's ids and no ads are shown. */
package adsdk.core;

import android.content.Context;

public class AdManager {
	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean debug) {
	}
}

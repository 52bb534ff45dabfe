/* Stand-in for the Ixtetor roaming SDK's configuration: the defaults its internet check uses, and the SDK's version. */
package com.ixtetor.wifi.database;

import com.ixtetor.wifi.config.Version;

import java.util.HashMap;
import java.util.Map;

public class ACNConfigDb {
	private static final ACNConfigDb instance = new ACNConfigDb();
	private final Map<String, String> values = new HashMap<String, String>();

	private ACNConfigDb() {
		values.put("DefaultCheckingPage", "http://www.apple.com/library/test/success.html");
		values.put("DefaultCheckingPageContent", "Success");
		values.put("CheckInternetTimeout", "10");
		values.put("RoamingSDKVersion", "1.0");
	}

	public static ACNConfigDb getInstance() {
		return instance;
	}

	public String getValueForKey(String key) {
		return values.get(key);
	}

	public Version getRoamingSDKVersion() {
		return new Version(values.get("RoamingSDKVersion"));
	}
}

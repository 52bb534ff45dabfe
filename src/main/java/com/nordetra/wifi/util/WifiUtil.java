package com.nordetra.wifi.util;

import com.nordetra.api.ctwifi.QuoteStripper;

public class WifiUtil {

	/**
	 * The SSID as WifiInfo gives it, without its quotes.
	 */
	public static String replaceApSSID(String ssid) {
		return QuoteStripper.stripQuotes(ssid);
	}
}

package com.nordetra.android.wlandialer.account;

import android.net.wifi.ScanResult;

import com.nordetra.android.wlandialer.WlanApplication;
import com.nordetra.android.wlandialer.util.WifiTool;
import com.nordetra.android.wlandialer.wifi.WifiScanner;

import java.util.List;

/**
 * The kind of hotspot an SSID names, numbered as wifi.Hotspot's point types: 0 an operator hotspot
 * (portal login), 1 an open public hotspot, 2 a private one (secured in the phone's last scan).
 */
public class AccountChecker {

	public static int getWifiType(String ssid) {
		WifiTool wifiTool = WifiTool.getInstance(WlanApplication.getInstance());
		if (wifiTool.isOperatorHotspot(ssid)) {
			return 0;
		}
		List<ScanResult> results = wifiTool.getWifiManager().getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (result.SSID.equals(ssid)) {
					return WifiScanner.securityType(result.capabilities) == 0 ? 1 : 2;
				}
			}
		}
		return 1;
	}
}

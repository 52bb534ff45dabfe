/*
 * Gathers details of the current Wi-Fi connection for statistics. init stores the system
 * WifiManager once, and reportConnection reads SSID, BSSID, IP, signal strength and the last known
 * location, then passes them with the caller's section, code, content and type to the statistics
 * agent.
 */
package com.nordetra.android.wlandialer.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.util.LocationHelper;
import com.nordetra.stats.StatisticsAgent;

public class WifiInfoHelper {
    private static WifiManager wifiManager = null;

    public static String getIpAddressString(WifiInfo wi) {
        if (wi != null) {
            try {
                int ip = wi.getIpAddress();

                int part1 = ip & 0xff;
                int part2 = (ip >> 8) & 0xff;
                int part3 = (ip >> 16) & 0xff;
                int part4 = (ip >> 24) & 0xff;
                return part1 + "." + part2 + "." + part3 + "." + part4;
            } catch (Exception e) {
                LogTool.e(e);
            }
        }
        return null;
    }

    public static void init(Context context) {
        // Keeps the first manager obtained; later calls do nothing.
        if (context != null && wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
    }

    public static void reportConnection(String section, int code, String content, int type) {
        try {
            // Needs init to have run; otherwise the resulting exception is logged and nothing is
            // reported.
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            String ssid = connectionInfo.getSSID();
            // Strips the surrounding quotes Android puts on SSIDs, so a quoted Cafe becomes Cafe;
            // the length check leaves a lone quote intact.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
                ssid = ssid.substring(1, ssid.length() - 1);
            String latitude = "";
            String longitude = "";

            if (LocationHelper.lastLocation != null) {
                latitude = String.valueOf(LocationHelper.lastLocation.getLatitude());
                longitude = String.valueOf(LocationHelper.lastLocation.getLongitude());
            }

            StatisticsAgent.addConnection(ssid, connectionInfo.getBSSID(), getIpAddressString(connectionInfo),
                    connectionInfo.getRssi(), latitude, longitude, section, code, content, type);
        } catch (Exception e) {
            LogTool.e(e);
        }

    }
}

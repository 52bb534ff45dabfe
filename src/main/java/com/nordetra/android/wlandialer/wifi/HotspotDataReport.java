/*
 * Reports a Wi-Fi login or logout event to StatisticsAgent with the connected SSID, BSSID, IP
 * address, signal strength and last known location. init must be called with a context first.
 * Otherwise mWifiManager is null and record only logs the exception.
 */
package com.nordetra.android.wlandialer.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.android.wlandialer.tool.LocationUtil;
import com.nordetra.stats.StatisticsAgent;

public class HotspotDataReport
{
  public static final String LOGIN = "Login";
  public static final String LOGOUT = "Logout";
  public static final int FREE_WAY = 1;
  public static final int ACCOUNT_WAY = 2;
  private static WifiManager mWifiManager;

  /**
   * Only the first non-null context sets the manager; later calls have no effect.
   */
  public static void init(Context context)
  {
    if (context != null)
      if (mWifiManager == null)
        mWifiManager = ((WifiManager)context.getSystemService("wifi"));
  }

  public static void record(String actionName, int actionCode, String account, int actionWay)
  {
	try {
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String latitude = "";
		String longitude = "";
		
		String connectedSSID = wifiInfo.getSSID();//maybe exist prefix = " and suffix = "
		// Strips the surrounding quotes the platform may add, so "\"Cafe\"" becomes Cafe.
		if (connectedSSID.length() > 1 && connectedSSID.startsWith("\"") && connectedSSID.endsWith("\""))
			connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
		// Latitude and longitude stay empty strings when no location is known.
		if (LocationUtil.mlocationdata != null) {
			latitude = String.valueOf(LocationUtil.mlocationdata.getLatitude());
			longitude = String.valueOf(LocationUtil.mlocationdata.getLongitude());
		}
		
		StatisticsAgent.addConnection(connectedSSID,
				wifiInfo.getBSSID(),
				tranferIntegerToIPAddress(wifiInfo),
				wifiInfo.getRssi(), latitude, longitude,
				actionName, actionCode, account, actionWay);
	} catch (Exception e) {
		LogTool.e(e);
	}
  }

  /**
   * The int holds the address lowest byte first. Example: 0x0100A8C0 gives 192.168.0.1. Returns
   * null for a null WifiInfo.
   */
  public static String tranferIntegerToIPAddress(WifiInfo wifiInfo)
  {
	  if (wifiInfo != null)
		  try
		  {
			  int i = wifiInfo.getIpAddress();
			  return (i & 0xFF) + "." + (0xFF & i >> 8) + "." + (0xFF & i >> 16) + "." + (0xFF & i >> 24);
		  }
		  catch (Exception e)
		  {
			LogTool.e(e);
		  }
	  return null;
  }
}

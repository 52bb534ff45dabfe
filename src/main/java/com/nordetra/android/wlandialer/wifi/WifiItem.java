/*
 * Public-field record of one Wi-Fi network entry, with its item type fixed at 3.
 */
package com.nordetra.android.wlandialer.wifi;

public class WifiItem extends BaseItem {

	public Hotspot accessPoint;
	public int categoryResID;
	public int categoryID;
	public String SSID;
	
	public int RSSILevel;
	
	@Override
	public int getItemType() {
		return 3;
	}
}

/*
 * Placeholder item for an empty network list, with its type fixed at 7.
 */
package com.nordetra.android.wlandialer.wifi;

public class WifiNoWiFiFoundItem extends BaseItem{

	@Override
	public int getItemType() {
		return 7;
	}

}

/*
 * State panel list item, identified only by its fixed type 100.
 */
package com.nordetra.android.wlandialer.wifi;

public class WifiStatePanelItem extends BaseItem {

	@Override
	public int getItemType() {
		return 100;
	}
}

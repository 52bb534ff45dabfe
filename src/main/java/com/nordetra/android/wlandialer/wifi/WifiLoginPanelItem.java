/*
 * Login panel item whose type number is settable and starts at 4; setCurrentLoginWay changes what
 * getItemType reports.
 */
package com.nordetra.android.wlandialer.wifi;

public class WifiLoginPanelItem extends BaseItem {
	
	private int currentLoginWay = 4;

	@Override
	public int getItemType() {
		return currentLoginWay;
	}

	public void setCurrentLoginWay(int loginWay) {
		currentLoginWay = loginWay;
	}
}

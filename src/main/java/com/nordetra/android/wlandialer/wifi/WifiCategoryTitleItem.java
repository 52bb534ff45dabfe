/*
 * List item for a category heading, with its view type fixed at 2.
 */
package com.nordetra.android.wlandialer.wifi;

//Category Title
public class WifiCategoryTitleItem extends BaseItem {

	public int titleResID;
	
	@Override
	public int getItemType() {
		return 2;
	}

}

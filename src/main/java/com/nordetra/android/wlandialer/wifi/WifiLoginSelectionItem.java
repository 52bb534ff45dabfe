/*
 * Login-choice item of fixed type 0. It holds the selected login type, which starts at 4, and a
 * flag that hides the free-login option.
 */
package com.nordetra.android.wlandialer.wifi;

public class WifiLoginSelectionItem extends BaseItem {
	
	private int mCurrentLoginType;
	
	private boolean hideFreeLogin;
	
	public WifiLoginSelectionItem() {
		mCurrentLoginType = 4;
		hideFreeLogin = false;
	}

	@Override
	public int getItemType() {
		return 0;
	}
	
	public int getCurrentLoginType() {
		return mCurrentLoginType;
	}
	
	public void setCurrentLoginType(int loginType) {
		mCurrentLoginType = loginType;
	}
	
	public boolean isHideFreeLogin() {
		return hideFreeLogin;
	}
	
	public void setFreeLoginDisplayStatus(boolean bShow) {
		// The value is inverted on store: passing true clears hideFreeLogin, and passing false
		// sets it.
		hideFreeLogin = !bShow;
	}

}

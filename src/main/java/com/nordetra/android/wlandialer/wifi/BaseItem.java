package com.nordetra.android.wlandialer.wifi;

/**
 * Subclasses return one of these constants from getItemType to choose a view type; the state panel
 * uses 100, outside the 0 to 7 run.
 */
public abstract class BaseItem {
	public static final int WIFI_LOGIN_SELECTION_TYPE = 0;
	public static final int WIFI_STATE_ASSISTANT_TYPE = 1;
	public static final int WIFI_TITLE_TYPE = 2;
	public static final int WIFI_ITEM_TYPE = 3;
	public static final int WIFI_FREE_LOGIN = 4;
	public static final int WIFI_PHONE_LOGIN = 5;
	public static final int WIFI_OTHER_LOGIN = 6;
	public static final int WIFI_NO_WIFI_LIST_TYPE = 7;
	public static final int WIFI_STATE_PANEL_TYPE = 100;
	
	/**
	 * The type used to choose the view type
	 * 
	 * @return the int value of the type
	 */
	public abstract int getItemType();
}

/*
 * Item of type 1 carrying a hint text; both the constructor and the setter store the given string
 * as is, null included.
 */
package com.nordetra.android.wlandialer.wifi;

public class WifiPanelStateAssistantItem extends BaseItem{
	
	public String hintString = "";
	
	public WifiPanelStateAssistantItem(String hintString) {
		super();
		this.hintString = hintString;
	}

	@Override
	public int getItemType() {
		return 1;
	}
	
	public void setHintString(String hintString){
		this.hintString=hintString;
	}
}

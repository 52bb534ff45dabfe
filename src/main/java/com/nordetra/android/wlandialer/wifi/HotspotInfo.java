/*
 * Plain data holder for a hotspot's SSID, account format, roaming flag, free-login support and
 * operator name, with public fields plus accessors for the first three.
 */
package com.nordetra.android.wlandialer.wifi;

public class HotspotInfo {
	public String SSID;
	public String accountFormat;
	public boolean isRoaming;
	public boolean supportFree;
	public String operatorName;

	/**
	 * Leaves string fields null and flags false.
	 */
	public HotspotInfo() {
	}

	public HotspotInfo(String SSID, String accountFormat, boolean isRoaming,
			boolean supportFree, String operatorName) {
		this.SSID = SSID;
		this.accountFormat = accountFormat;
		this.isRoaming = isRoaming;
		this.supportFree = supportFree;
		this.operatorName = operatorName;
	}

	public String getSSID() {
		return this.SSID;
	}

	public String getAccountFormat() {
		return this.accountFormat;
	}

	public boolean getIsRoaming() {
		return this.isRoaming;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public void setAccountFormat(String accountFormat) {
		this.accountFormat = accountFormat;
	}

	public void setIsRoaming(boolean isRoaming) {
		this.isRoaming = isRoaming;
	}
}

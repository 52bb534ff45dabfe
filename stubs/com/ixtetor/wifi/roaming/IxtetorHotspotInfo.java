/* Stand-in for the Ixtetor roaming SDK's phonebook entry of a hotspot (this build ships no phonebook). */
package com.ixtetor.wifi.roaming;

public class IxtetorHotspotInfo {
	private int priority;
	private String countryName;
	private String wepKey;
	private String operatorName;

	public int getPriority() {
		return priority;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getWEPKey() {
		return wepKey;
	}

	public String getOperatorName() {
		return operatorName;
	}
}

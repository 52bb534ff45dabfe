/* Stand-in for the Ixtetor roaming SDK's China Telecom hotspot record: an SSID and what the SDK knows of it. */
package com.ixtetor.wifi.ct;

public class HotspotInfo {
	private String ssid;
	private int priority;
	private String country;
	private String keys;
	private String operators;

	public String getSSID() {
		return ssid;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}
}

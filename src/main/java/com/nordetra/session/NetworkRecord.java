package com.nordetra.session;

/**
 * One Wi-Fi connection step of the report.
 */
public class NetworkRecord {
	private String ssid;
	private String bssid;
	private String ip;
	private int rssi;
	private String longitude;
	private String latitude;
	private String actionName;
	private int code;
	private String account;
	private int actionWay;

	public NetworkRecord(String ssid, String bssid, String ip, int rssi, String longitude, String latitude,
			String actionName, int code, String account, int actionWay) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.ip = ip;
		this.rssi = rssi;
		this.longitude = longitude;
		this.latitude = latitude;
		this.actionName = actionName;
		this.code = code;
		this.account = account;
		this.actionWay = actionWay;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public String getIp() {
		return ip;
	}

	public int getRssi() {
		return rssi;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getActionName() {
		return actionName;
	}

	public int getCode() {
		return code;
	}

	public String getAccount() {
		return account;
	}

	public int getActionWay() {
		return actionWay;
	}
}

/*
 * Mutable record for one hotspot, used both for scanned networks and for entries read from the
 * bundled list. SelSSID copies Country and Operators onto matches and sets their Others and
 * Priority.
 */
package com.zalvilio.wifi.roaming;

/**
 * 热点信息类
 */
public class HotspotInfo {

	/**
	 * selectList sets this to 1 for a roaming match and -1 otherwise; it stays 0 until then.
	 */
	private int _Priority;
	private String _SSID;
	private String Country;
	private String Operators;
	private float Tariff = 1.0f;
	private String Keys;
	/**
	 * Comma-separated operator names that getOperators splits to choose login providers.
	 */
	private String Others;

	public String getCountry() {
		return Country;
	}

	public String getKeys() {
		return Keys;
	}

	public String getOperators() {
		return Operators;
	}

	public String getOthers() {
		return Others;
	}

	public int getPriority() {
		return _Priority;
	}

	public String getSSID() {
		return _SSID;
	}

	public float getTariff() {
		return Tariff;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public void setKeys(String keys) {
		Keys = keys;
	}

	public void setOperators(String operators) {
		Operators = operators;
	}

	public void setOthers(String others) {
		Others = others;
	}

	public void setPriority(int priority) {
		_Priority = priority;
	}

	public void setSSID(String sSID) {
		_SSID = sSID;
	}

	public void setTariff(float tariff) {
		Tariff = tariff;
	}

}

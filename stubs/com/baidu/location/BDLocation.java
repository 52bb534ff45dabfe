/* Stand-in for the Baidu location SDK (a location service): one fix; no fix has both coordinates Double.MIN_VALUE. */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres: the setting gives an exact position. */
	public float getRadius() {
		return 0f;
	}

	public String getAddrStr() {
		return addrStr;
	}
}

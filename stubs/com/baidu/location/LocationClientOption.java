/* Stand-in for the Baidu location SDK (a location service): the options a LocationClient uses. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	int scanSpan;
	boolean isNeedAddress;

	/** Interval between fixes in ms; below 1000 a client gives one fix per start or request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/** The device's position comes from one setting, whatever the source. */
	public void setOpenGps(boolean openGps) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	/** Every position of the stand-ins is in one coordinate system. */
	public void setCoorType(String coorType) {
	}
}

package com.nordetra.android.wlandialer.bean;

/** One credit or spend of the user's beans, as the bean history lists it; typeFlag marks a spend. */
public class PointRecord {
	public boolean typeFlag;
	public String phone;
	public int pointType;
	public String points;
	public String date;
	public String description;
}

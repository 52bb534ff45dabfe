/*
 * Carries the data for one click on a general entry: action type, uri, title, location and stid.
 * All values are set at once by the constructor and can be changed later through the setters.
 */
package com.nordetra.android.wlandialer.entity;

public class GeneralClickEntity {
	private int acttype;
	private String uri;
	private String title;
	private String location;
	private String stid;


	/**
	 * The argument order is action type, uri, title, location, then stid. All three middle strings
	 * are Strings, so the compiler cannot catch them being swapped.
	 */
	public GeneralClickEntity(int acttype, String uri,String title,String location,String stid) {
		this.acttype = acttype;
		this.uri = uri;
		this.title = title;
		this.location = location;
		this.stid = stid;
	}


	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}


	public String getStid() {
		return stid;
	}


	public void setStid(String stid) {
		this.stid = stid;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setActtype(int acttype) {
		this.acttype = acttype;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getActtype() {
		return acttype;
	}

	public String getUri() {
		return uri;
	}
}

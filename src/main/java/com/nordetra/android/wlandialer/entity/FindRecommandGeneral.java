/*
 * Holds one recommendation entry's image, title, description, stid, uri and action type, filled by
 * setters while FindRecommandEntity parses. The row type comes from FindRecommandBase. Fields that
 * are never set stay null, or 0 for actype.
 */
package com.nordetra.android.wlandialer.entity;

public class FindRecommandGeneral extends FindRecommandBase {

	private String img;
	private String title;
	private String des;
	private String stid;
	private String uri;

	public void setImg(String img) {
		this.img = img;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setStid(String stid) {
		this.stid = stid;
	}

	/**
	 * Filled from the JSON key "acttype".
	 */
	private int actype;

	public void setActype(int actype) {
		this.actype = actype;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getDes() {
		return des;
	}

	public String getStid() {
		return stid;
	}

	public int getActype() {
		return actype;
	}

	public String getUri() {
		return uri;
	}
}

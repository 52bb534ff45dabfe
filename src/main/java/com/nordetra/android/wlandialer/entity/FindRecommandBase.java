package com.nordetra.android.wlandialer.entity;

/**
 * Base of the recommendation entries; the type tells how an entry is shown.
 */
public class FindRecommandBase {
	private int type;

	public void setType(int type) {
		this.type = type;
	}
}

package com.nordetra.android.wlandialer.entity;

/**
 * An ad tracking URL that could not be reported yet, with its row id in the Track table.
 */
public class AdTrack {
	private int id;
	private String url;

	public AdTrack(int id, String url) {
		this.id = id;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}

package com.nordetra.android.wlandialer.data;

import java.util.List;

/**
 * One ad or banner click as click.BannerClickListener handles it: where it leads (url), what it
 * is called (title), where it was shown (location) and its statistics id (stid).
 */
public class AdClickEvent {
	private String url;
	private String title;
	private String location;
	private String stid;

	public AdClickEvent(int actType, String url, String title, String location, String stid, List<TrackItem> tracks) {
		this.url = url;
		this.title = title;
		this.location = location;
		this.stid = stid;
	}

	/** The ad's id is its statistics id. */
	public String getAdId() {
		return stid;
	}

	public String getLocation() {
		return location;
	}

	public String getStid() {
		return stid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

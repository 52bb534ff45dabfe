package com.nordetra.android.wlandialer.data;

/**
 * A news link, opened like any other item.
 */
public class LinkItem extends NewsItem {

	public LinkItem(int acttype, String uri, String title, String location, String stid) {
		super(acttype, uri, title, location, stid);
	}
}

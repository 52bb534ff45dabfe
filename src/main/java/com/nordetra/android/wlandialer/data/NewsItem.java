package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.entity.GeneralClickEntity;

/**
 * The click data of a find-tab item, as NewsIconClickListener reads it: GeneralClickEntity under the
 * name its callers use, with the uri read as the url.
 */
public class NewsItem extends GeneralClickEntity {

	public NewsItem(int acttype, String uri, String title, String location, String stid) {
		super(acttype, uri, title, location, stid);
	}

	public String getUrl() {
		return getUri();
	}
}

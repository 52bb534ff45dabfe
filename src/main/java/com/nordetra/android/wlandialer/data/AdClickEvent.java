package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.entity.GeneralClickEntity;

import java.util.List;

/**
 * One ad or banner click as click.BannerClickListener handles it: GeneralClickEntity under the name
 * its callers use, with the uri read as the url and the statistics id (stid) as the ad's id.
 */
public class AdClickEvent extends GeneralClickEntity {

	public AdClickEvent(int actType, String url, String title, String location, String stid, List<TrackItem> tracks) {
		super(actType, url, title, location, stid);
	}

	public String getAdId() {
		return getStid();
	}

	public String getUrl() {
		return getUri();
	}
}

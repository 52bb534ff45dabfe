/*
 * Carries the data for one click on an entry together with its tracking entries. All values are
 * passed at once to the constructor, and the setters replace them one at a time.
 */
package com.nordetra.android.wlandialer.entity;

import java.util.List;

public class GeneralTrackClickEntity {
	private int acttype;
	private String uri;
	private String title;
	private String location;
	private String stid;
	private List<TracksEntity> tracks;

	public GeneralTrackClickEntity(int acttype, String uri, String title,
			String location, String stid, List<TracksEntity> tracks) {
		this.acttype = acttype;
		this.uri = uri;
		this.title = title;
		this.location = location;
		this.stid = stid;
		// Stores the caller's list itself rather than a copy, so later changes to that list show
		// up through getTracks. A null argument stays null.
		this.tracks = tracks;
	}

	public List<TracksEntity> getTracks() {
		return tracks;
	}

	public void setTracks(List<TracksEntity> tracks) {
		this.tracks = tracks;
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

package com.nordetra.session;

import com.nordetra.data.ClickEventData;

/**
 * One event of the report: ClickEventData under the names the stats package reads (type is the category,
 * location the label).
 */
public class EventRecord extends ClickEventData {

	public EventRecord(String eventId, String category, String label, long timestamp) {
		super(category, label, eventId, timestamp);
	}

	public String getEventId() {
		return getClickEventId();
	}

	public String getCategory() {
		return getClickType();
	}

	public String getLabel() {
		return getClickLocation();
	}

	public long getTimestamp() {
		return getClickTimeStamp();
	}
}

package com.nordetra.session;

/**
 * How long one page was shown.
 */
public class PageRecord {
	private String page;
	private long startTime;
	private long endTime;

	public PageRecord(String page, long startTime, long endTime) {
		this.page = page;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getPage() {
		return page;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}

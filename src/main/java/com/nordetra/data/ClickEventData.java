/*
 * Holds one click event: its type, location, event id and millisecond timestamp, with plain
 * getters and setters.
 */
package com.nordetra.data;

/**
 * 点击事件数据
 *
 */
public class ClickEventData {
	
	private String clickType;// 事件类型
	private String clickLocation;// 事件触发位置
	private String clickEventId;// 事件ID
	private Long clickTimeStamp; // 事件触发时刻（到毫秒的Unix时间）
	
	/**
	 * Values are stored as given, without checks. NordetraStatistics passes
	 * System.currentTimeMillis() as the timestamp.
	 */
	public ClickEventData(String clickType, String clickLocation, String clickEventId, Long clickTimeStamp) {
		this.clickType = clickType;
		this.clickLocation = clickLocation;
		this.clickEventId = clickEventId;
		this.clickTimeStamp = clickTimeStamp;
	}

	public String getClickEventId() {
		return clickEventId;
	}

	public void setClickEventId(String clickEventId) {
		this.clickEventId = clickEventId;
	}

	public String getClickType() {
		return clickType;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public String getClickLocation() {
		return clickLocation;
	}

	public void setClickLocation(String clickLocation) {
		this.clickLocation = clickLocation;
	}

	/**
	 * FormatJson writes the timestamp as a bare number under ts and writes clickType without
	 * quotes, so both end up as raw JSON values.
	 */
	public Long getClickTimeStamp() {
		return clickTimeStamp;
	}

	public void setClickTimeStamp(Long clickTimeStamp) {
		this.clickTimeStamp = clickTimeStamp;
	}

}

/*
 * Holds an old card's number, device id, start time and stop time, and converts them from and to a
 * JSON object with the same four keys. Either constructor may be used; the JSON constructor
 * replaces missing keys with empty strings.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class TimeCardInfo {
	private String oldcardno;// 老卡号
	private String oldcuid;// 老手机标识
	private String oldstarttime;// 老激活时间
	private String stoptime;// 老卡到期时间
	public String getOldcardno() {
		return oldcardno;
	}
	public void setOldcardno(String oldcardno) {
		this.oldcardno = oldcardno;
	}
	public String getOldcuid() {
		return oldcuid;
	}
	public void setOldcuid(String oldcuid) {
		this.oldcuid = oldcuid;
	}
	public String getOldstarttime() {
		return oldstarttime;
	}
	public void setOldstarttime(String oldstarttime) {
		this.oldstarttime = oldstarttime;
	}
	public String getStoptime() {
		return stoptime;
	}
	public void setStoptime(String stoptime) {
		this.stoptime = stoptime;
	}
	public TimeCardInfo(){
		
	}
	/**
	 * cardInfo must be non-null; it is read once and not kept.
	 */
	public TimeCardInfo(JSONObject cardInfo){
		this.oldcardno = cardInfo.optString("oldcardno", "");// 老卡号
		this.oldcuid = cardInfo.optString("oldcuid", "");// 老手机标识
		this.oldstarttime =cardInfo.optString("oldstarttime", "");// 老激活时间
		this.stoptime = cardInfo.optString("stoptime", "");// 老卡到期时间
	}
	/**
	 * Builds a new JSONObject on each call and returns null if building fails. With the Android
	 * JSONObject, putting a null value removes the key, so fields left null by the empty
	 * constructor are left out of the result.
	 */
	public JSONObject toJson(){
			
			JSONObject cardInfo = null;
			try {
				cardInfo = new JSONObject(); 
				cardInfo.put("oldcardno", this.oldcardno);//老卡号
				cardInfo.put("oldcuid", this.oldcuid);//老手机标识
				cardInfo.put("oldstarttime", this.oldstarttime);//老激活时间
				cardInfo.put("stoptime", this.stoptime);//老卡到期时间
			} catch (Exception e) {
				LogTool.e(e);
				cardInfo = null;
			}
			return cardInfo;
		}

	
}

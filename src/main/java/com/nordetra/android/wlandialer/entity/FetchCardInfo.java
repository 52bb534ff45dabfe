/*
 * Reads a flat JSON reply into FetchCardInfo, keeping its counts, balances, time limits and card
 * credentials. isSuccess and beanNotEnough classify the result by its code.
 */
package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class FetchCardInfo {
	
	private static final int REQ_SUCCESS_COMMON = 0;
	/**
	 * A reply with this code counts as a success, but beanNotEnough marks it as a special case.
	 */
	private static final int REQ_SUCCESS_NO_BEAN = 3020;
	private int code;
	private String msg;
	private int scdCount;
	private int scdBalance;
	private int heartStatus;
	private int scdCountMin;
	private int scdCountLimit;
	private int allowTimeLen;
	private int balance;
	private String cardNum;
	private String cardPassword;
	private int freeSecond;
	private int freeSecondLimitMin;
	public FetchCardInfo(String result){
		try {
			JSONObject obj = new JSONObject(result);
			// Unlike the other fields, a missing code defaults to -1 rather than 0, so a reply
			// without one is not treated as a success. Missing int fields read as 0, and missing
			// strings read as "".
			code = obj.optInt("code", -1);
			msg = obj.optString("msg");
			scdCount = obj.optInt("scdcount");
			scdBalance = obj.optInt("scdbalance");
			heartStatus = obj.optInt("heartstatus");
			scdCountMin = obj.optInt("scd_count_min");
			scdCountLimit = obj.optInt("scd_count_limit");
			allowTimeLen = obj.optInt("allowtimelen");
			balance = obj.optInt("balance");
			cardNum = obj.optString("cardno");
			cardPassword = obj.optString("cardpwd");
			freeSecond = obj.optInt("fr_timelen");
			freeSecondLimitMin = obj.optInt("fr_timelen_min_limit");
		} catch (Exception e) {
			// A parse failure is logged and code is set to -1, which isSuccess does not
			// count as success.
			code = -1;
			// Fields parsed before the failure keep their values.
			LogTool.e(e);
		}
	}
	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	public int getScdCount() {
		return scdCount;
	}
	public int getScdBalance() {
		return scdBalance;
	}
	public int getHeartStatus() {
		return heartStatus;
	}
	public int getScdCountMin() {
		return scdCountMin;
	}
	public int getScdCountLimit() {
		return scdCountLimit;
	}
	public int getAllowTimeLen() {
		return allowTimeLen;
	}
	public int getBalance() {
		return balance;
	}
	public String getCardNum() {
		return cardNum;
	}
	public String getCardPassword() {
		return cardPassword;
	}
	/**
	 * Both codes pass. For example, code 3020 makes isSuccess and beanNotEnough both true, so
	 * callers must check beanNotEnough before treating the result as a plain success.
	 */
	public boolean isSuccess(){
		return code == REQ_SUCCESS_COMMON || code == REQ_SUCCESS_NO_BEAN;
	}
	public boolean beanNotEnough(){
		return code == REQ_SUCCESS_NO_BEAN;
	}
	public int getFreeSecond() {
		return freeSecond;
	}
	public void setFreeSecond(int freeSecond) {
		this.freeSecond = freeSecond;
	}
	public int getFreeSecondLimitMin() {
		return freeSecondLimitMin;
	}
	public void setFreeSecondLimitMin(int freeSecondLimitMin) {
		this.freeSecondLimitMin = freeSecondLimitMin;
	}
}

/*
 * Turns a JSON account reply into fields that the getters return. If parsing fails, the
 * constructor logs the error and sets code to -1, so isSuccess() then returns false.
 */
package com.nordetra.android.wlandialer.data;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class AccountResponse {
	private int code;
	private String msg;
	private int scdCount;
	private int heartStatus;
	private int allowTimeLen;
	private String cardNo;
	private String cardPwd;
	private int scdCountMin;
	private int scdCountLimit;
	private int frTimeLenMinLimit;
	private int scdBalance;
	private int balance,frTimeLen;

	public AccountResponse(String responseStr) {
		try {
			JSONObject body = new JSONObject(responseStr);
			
			// A default of -1 marks a reply without a code, which isSuccess() rejects.
			this.code = body.optInt("code", -1);
			msg = body.optString("msg");
			// optInt yields 0 for a missing or non-numeric key, so a 0 here can mean the key was
			// absent.
			scdCount = body.optInt("scdcount");
			scdBalance = body.optInt("scdbalance");
			heartStatus = body.optInt("heartstatus");
			scdCountMin = body.optInt("scd_count_min");
			scdCountLimit = body.optInt("scd_count_limit");
			allowTimeLen = body.optInt("allowtimelen");
			balance = body.optInt("balance");
			// optString yields an empty string, not null, when the key is missing.
			cardNo = body.optString("cardno");
			cardPwd = body.optString("cardpwd");
			
			frTimeLen = body.optInt("fr_timelen");
			frTimeLenMinLimit = body.optInt("fr_timelen_min_limit");
		} catch (Exception e) {
			// Fields read before the failure keep their values; the rest stay 0 or null.
			this.code = -1;
			LogTool.e(e);
		}
	}

	public int getCode() {
		return code;
	}

	public int getScdCount() {
		return scdCount;
	}

	public int getHeartStatus() {
		return heartStatus;
	}

	public int getAllowTimeLen() {
		return allowTimeLen;
	}
	
	public String getCardNo() {
		return cardNo;
	}
	
	public String getCardPwd() {
		return cardPwd;
	}
	
	/**
	 * 3020 counts as success alongside 0; isSpecialCode() tells the two apart.
	 */
	public boolean isSuccess() {
		return (this.code == 0 || this.code == 3020);
	}
	
	public boolean isSpecialCode() {
		return (this.code == 3020);
	}

	public int getFrTimeLen() {
		return frTimeLen;
	}
	
	
}

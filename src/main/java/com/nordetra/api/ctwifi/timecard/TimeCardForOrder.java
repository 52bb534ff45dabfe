/*
 * Holds the reply to HttpUtils.openCard: parse reads a JSON string into package-private fields
 * that only the public getters expose.
 */
package com.nordetra.api.ctwifi.timecard;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeCardForOrder {
	String cardNumber;
	String errorDescription;
	String password;
	String phoneNumber;
	int result;
	String standby;

	public int getResult() {
		return result;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getPassword() {
		return password;
	}

	public String getStandby() {
		return standby;
	}

	//{"cardNumber":"","errorDescription":"","phoneNumber":"","password":"","result":200,"standby":""}
	static TimeCardForOrder parse(String data) {
		TimeCardForOrder t = new TimeCardForOrder();
		try {
			// Invalid JSON leaves every string null and result 0, and the object is still
			// returned. Missing keys give empty strings, and a missing result gives 0.
			JSONObject o = new JSONObject(data);
			t.cardNumber = o.optString("cardNumber");
			t.errorDescription = o.optString("errorDescription");
			t.phoneNumber = o.optString("phoneNumber");
			t.password = o.optString("password");
			t.standby = o.optString("standby");
			t.result = o.optInt("result");
		} catch (JSONException e) {
			LogTool.e(e);
		}
		return t;
	}
}

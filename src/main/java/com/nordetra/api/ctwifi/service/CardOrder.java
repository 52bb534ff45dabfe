/*
 * Holds the reply to the card-fetch request. ServiceClient.getCard passes the decrypted JSON to
 * fromJson, which copies the result code, error text, card number, phone number, password and
 * standby into package fields.
 */
package com.nordetra.api.ctwifi.service;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class CardOrder {	
	int result;
	
	String errorDescription;
	
	String cardNumber;
	
	String phoneNumber;
	
	String password;
	
	String standby;
	
	static CardOrder fromJson(String json){
		CardOrder co=new CardOrder();
		try {
			// Only this constructor can throw. On bad JSON the empty object is returned with null
			// strings and result 0.
			JSONObject jo=new JSONObject(json);
			co.cardNumber=jo.optString("cardNumber");
			co.errorDescription=jo.optString("errorDescription");
			co.phoneNumber=jo.optString("phoneNumber");
			co.password=jo.optString("password");
			co.standby=jo.optString("standby");
			co.result=jo.optInt("result");
		} catch (JSONException e) {
			LogTool.e(e);
		}
		return co;
	}

	public int getResult() {
		return result;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getCardNumber() {
		return cardNumber;
	}


	public String getPassword() {
		return password;
	}
}

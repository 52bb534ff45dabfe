/*
 * Holds a server reply that can carry card, order, SMS and list data. parse fills only the scalar
 * fields from a JSON string, while the three lists and any other field can be set through
 * package-private setters by code in this package. The getters are public, so callers outside the
 * package can only read.
 */
package com.nordetra.api.ctwifi.timecard;

import com.nordetra.android.wlandialer.common.LogTool;
import com.nordetra.api.ctwifi.service.ParamHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSCode {
	private String cardNumber;
	/**
	 * timeCards, dealTypes and payTypes are never filled by parse. They stay null unless a setter
	 * is called, even when the JSON holds those arrays as in the sample above parse.
	 */
	private List<TimeCard> timeCards;
	private List<ParamHolder> dealTypes;
	private String errorDescription;
	private String orderID;
	private String password;
	private List<PayType> payTypes;
	private String phoneNumber;
	/**
	 * Zero when the reply has no result key or could not be parsed; the sample reply uses 200.
	 */
	private int result;
	private String smsContent;
	private String standby;
	private String validity;

	void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	void setTimeCards(List<TimeCard> timeCards) {
		this.timeCards = timeCards;
	}

	void setDealTypes(List<ParamHolder> dealTypes) {
		this.dealTypes = dealTypes;
	}

	void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	void setPassword(String password) {
		this.password = password;
	}

	void setPayTypes(List<PayType> payTypes) {
		this.payTypes = payTypes;
	}

	void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	void setResult(int result) {
		this.result = result;
	}

	void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	void setStandby(String standby) {
		this.standby = standby;
	}

	void setValidity(String validity) {
		this.validity = validity;
	}

	public SMSCode() {
		super();
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public List<TimeCard> getTimeCards() {
		return timeCards;
	}

	public List<ParamHolder> getDealTypes() {
		return dealTypes;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getPassword() {
		return password;
	}

	public List<PayType> getPayTypes() {
		return payTypes;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getResult() {
		return result;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public String getStandby() {
		return standby;
	}

	public String getValidity() {
		return validity;
	}

	/*
	 * {"cardNumber":"cardNumber","dealTypes":[{"dealId":"101","dealName":
	 * "电信充值","dealNumber":"10648173"}],"errorDescription":"errorDescription",
	 * "orderID"
	 * :"orderID","password":"password","payTypes":[{"clientPayTag":"clientPayTag"
	 * ,"clientStatusTag":"clientStatusTag","description":"description",
	 * "id":"0","image"
	 * :"image","implement":"true","name":"name","payResultUrl"
	 * :"payResultUrl","payStatusUrl":"payStatusUrl","payTag":"payTag",
	 * "statusTag":"statusTag"}],"phoneNumber":"phoneNumber","result":200,
	 * "smsContent"
	 * :"smsContent","standby":"standby","timeCards":[{"cardNo":"cardno",
	 * "description"
	 * :"description","id":200,"imgfile":"imgFile","indexNo":"indexNo",
	 * "internationalLifetime"
	 * :0,"iosPrice":0,"isSoldout":0,"lifetime":0,"memberprice":0
	 * ,"points":0,"price":10,"validtime":"20150820","validtimeunit":""}
	 * ],"validity":"validity"}
	 */
	static SMSCode parse(String data) {
		SMSCode c = new SMSCode();
		try {
			// If data is not valid JSON, the constructor throws before any field is set, so the
			// returned SMSCode has null strings and result 0 rather than being null. Missing keys
			// read as empty strings and a missing result as 0.
			JSONObject o = new JSONObject(data);
			c.cardNumber = o.optString("cardNumber");
			c.errorDescription = o.optString("errorDescription");
			c.orderID = o.optString("orderID");
			c.password = o.optString("password");
			c.phoneNumber = o.optString("phoneNumber");
			// optInt also accepts a numeric string, so a quoted "200" would read as 200.
			c.result = o.optInt("result");
			c.smsContent = o.optString("smsContent");
			c.standby = o.optString("standby");
			c.validity = o.optString("validity");
		} catch (JSONException e) {
			LogTool.e(e);
		}
		return c;
	}
}

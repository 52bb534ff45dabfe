/*
 * Turns a JSON reply string into a result object. parseData fills the status code, the order and
 * card strings, and three lists of deal types, pay types and time cards, then keeps the raw text
 * for toString. Setters are package-private, so only code in this package changes a parsed object.
 * A parse failure is logged, and the partly filled object is still returned.
 */
package com.nordetra.api.ctwifi.timecard;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeCardsInfo {
	/**
	 * Reply status code; it is 0 when the key is absent, because optInt falls back to 0.
	 */
	private int result;
	private String errorDescription;
	private String orderID;
	private String phoneNumber;
	private String cardNumber;
	private String password;
	private String validity;
	private String standby;

	/**
	 * The three lists stay null until parseData creates them, one after another, while reading.
	 */
	private List<DealType> dealTypes;
	private List<PayType> payTypes;
	private List<TimeCard> timeCards;

	public List<DealType> getDealTypes() {
		return dealTypes;
	}

	public List<PayType> getPayTypes() {
		return payTypes;
	}

	public List<TimeCard> getTimeCards() {
		return timeCards;
	}

	void setDealTypes(List<DealType> dealTypes) {
		this.dealTypes = dealTypes;
	}

	void setPayTypes(List<PayType> payTypes) {
		this.payTypes = payTypes;
	}

	void setTimeCards(List<TimeCard> timeCards) {
		this.timeCards = timeCards;
	}

	public int getResult() {
		return result;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getOrderID() {
		return orderID;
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

	public String getValidity() {
		return validity;
	}

	public String getStandby() {
		return standby;
	}

	/**
	 * Raw input text. It is assigned only as the last step of a parse that threw nothing, and
	 * toString returns it, so it is null after a failed parse.
	 */
	private String data;

	void setResult(int result) {
		this.result = result;
	}

	void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	void setPassword(String password) {
		this.password = password;
	}

	void setValidity(String validity) {
		this.validity = validity;
	}

	void setStandby(String standby) {
		this.standby = standby;
	}

	@Override
	public String toString() {
		return data;
	}

	/**
	 * Scalar keys use opt getters, so a missing key yields 0, an empty string or NaN instead of an
	 * error. JSONException comes only from malformed text or from an array element that is not an
	 * object. It jumps straight to the catch and leaves later lists null. Example: if the second
	 * entry of pays is a number, dealTypes is full, payTypes holds one entry, and timeCards and
	 * data stay null.
	 */
	public static TimeCardsInfo parseData(String data) {
		TimeCardsInfo card = new TimeCardsInfo();
		try {
			JSONObject json = new JSONObject(data);
			card.result = json.optInt("result");
			card.errorDescription = json.optString("errorDescription");
			card.orderID = json.optString("orderID");
			card.phoneNumber = json.optString("phoneNumber");
			card.cardNumber = json.optString("cardNumber");
			card.password = json.optString("password");
			card.validity = json.optString("validity");
			card.standby = json.optString("standby");
			JSONArray dealTypes = json.optJSONArray("dealTypes");
			// The list is created even when the key is missing, so a caller gets an empty list
			// rather than null for this section.
			card.dealTypes = new ArrayList<DealType>();
			if (dealTypes != null && dealTypes.length() > 0) {
				for (int i = 0; i < dealTypes.length(); i++) {
					JSONObject temp = dealTypes.getJSONObject(i);
					DealType t = new DealType();
					t.setDescription(temp.optString("description"));
					t.setId(temp.optString("id"));
					t.setName(temp.optString("name"));
					card.dealTypes.add(t);
				}
			}
			JSONArray pays = json.optJSONArray("pays");
			card.payTypes = new ArrayList<PayType>();
			if (pays != null && pays.length() > 0) {
				for (int i = 0; i < pays.length(); i++) {
					JSONObject temp = pays.getJSONObject(i);
					// Pay entries are built by PayType.parse rather than field by field here.
					card.payTypes.add(PayType.parse(temp));
				}
			}
			JSONArray cards = json.optJSONArray("cards");
			card.timeCards = new ArrayList<TimeCard>();
			if (cards != null && cards.length() > 0) {
				for (int i = 0; i < cards.length(); i++) {
					JSONObject tempCard = cards.getJSONObject(i);
					TimeCard t = new TimeCard();
					// Keys are read as spelled in the reply; for example, monthsale feeds
					// setMonthSale and cimgfile feeds setImgfile.
					t.setCardNo(tempCard.optString("cardNo"));
					t.setDescription(tempCard.optString("description"));
					t.setId(tempCard.optInt("id"));
					t.setMonthSale(tempCard.optString("monthsale"));
					t.setIndexNo(tempCard.optString("indexNo"));
					t.setInternationalLifetime(tempCard.optInt("internationalLifetime"));
					t.setIosPrice(tempCard.optInt("iosPrice"));
					t.setIsSoldout(tempCard.optInt("isSoldout"));
					t.setLifetime(tempCard.optInt("lifetime"));
					t.setMemberprice(tempCard.optDouble("memberprice"));
					t.setPoints(tempCard.optInt("points"));
					t.setPrice(tempCard.optDouble("price"));
					t.setValidtime(tempCard.optString("validtime"));
					t.setValidtimeunit(tempCard.optString("validtimeunit"));
					t.setImgfile(tempCard.optString("cimgfile"));
					t.setActiveprice(tempCard.optDouble("activeprice"));
					card.timeCards.add(t);
				}
			}
			card.data = data;
		} catch (JSONException e) {
			LogTool.e(e);
		}
		return card;
	}

}

/*
 * Parses the decrypted card-list reply into typed fields: the status values, a list of deal types
 * as ParamHolder triples, a list of PayMethod entries and a list of CardInfo entries.
 * ServiceClient.getCards passes the response text to fromJson. Callers then read the card list and
 * the result code, and toString hands back the raw JSON.
 */
package com.nordetra.api.ctwifi.service;

import com.nordetra.android.wlandialer.common.LogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值返回对象
 */
public class CardListResult {
	private String rawJson;
	private String validity;
	private List<PayMethod> pays; // 充值方式
	private String errorDescription; // 错误描述
	private String password; // 密码
	private String cardNumber; // 卡号
	private String standby;
	private List<CardInfo> cards; // 商品列表

	private String orderId;

	private List<ParamHolder> dealTypes;
	private int result;
	private String phoneNumber;

	/** 由json字符串转成get对象 */
	public static CardListResult fromJson(String strJson) {
		// The object is created before parsing, so malformed input still yields an instance: if
		// the JSONObject constructor throws, every list stays null, result stays 0 and toString
		// returns null.
		CardListResult rst = new CardListResult();
		try {
			// JSON对象
			JSONObject mJsonObject = new JSONObject(strJson);
			// For absent keys optInt gives 0 and optString gives an empty string, so missing
			// scalar fields never throw.
			rst.result = mJsonObject.optInt("result");
			rst.errorDescription = mJsonObject.optString("errorDescription");
			rst.orderId = mJsonObject.optString("orderID");

			rst.phoneNumber = mJsonObject.optString("phoneNumber");
			rst.cardNumber = mJsonObject.optString("cardNumber");

			rst.password = mJsonObject.optString("password");
			rst.validity = mJsonObject.optString("validity");
			rst.standby = mJsonObject.optString("standby");

			JSONArray dealTypes = mJsonObject.optJSONArray("dealTypes");
			// The list is created even when the array key is missing, so once the constructor
			// succeeds this list is empty rather than null.
			rst.dealTypes = new ArrayList<ParamHolder>();
			if (dealTypes != null && dealTypes.length() > 0) {
				for (int i = 0; i < dealTypes.length(); i++) {
					// getJSONObject throws if an element is not an object, which aborts the rest
					// of the parse: entries already added stay, and lists for later sections
					// remain null.
					JSONObject mJsonObject2 = dealTypes.getJSONObject(i);
					ParamHolder ph = new ParamHolder();
					// The mapping is shifted: the ParamHolder name takes description, its value
					// takes id and its extra takes name.
					ph.setName(mJsonObject2.optString("description"));
					ph.setValue(mJsonObject2.optString("id"));
					ph.setExtra(mJsonObject2.optString("name"));
					rst.dealTypes.add(ph);
				}
			}

			JSONArray pays = mJsonObject.optJSONArray("pays");
			rst.pays = new ArrayList<PayMethod>();
			if(pays != null && pays.length() > 0){
				for(int i = 0; i < pays.length(); i++){
					JSONObject jo = pays.getJSONObject(i);
						rst.pays.add(PayMethod.fromJson(jo));
				}
			}
			
			JSONArray cards = mJsonObject.optJSONArray("cards");
			rst.cards = new ArrayList<CardInfo>();
			if (cards != null && cards.length() > 0) {
				for (int i = 0; i < cards.length(); i++) {
					JSONObject mJsonObject3 = cards.getJSONObject(i);

					CardInfo mCardInfo = new CardInfo();
					
					mCardInfo.setCardNo(mJsonObject3.optString("cardNo"));
					mCardInfo.setDescription(mJsonObject3.optString("description"));
					mCardInfo.setId(mJsonObject3.optInt("id"));
					// Several card keys are lowercase (monthsale, memberprice, validtime,
					// validtimeunit, cimgfile, activeprice), unlike the camelCase keys around
					// them, and an unmatched key just yields the default value.
					mCardInfo.setMonthSale(mJsonObject3.optString("monthsale"));
					mCardInfo.setIndexNo(mJsonObject3.optString("indexNo"));
					mCardInfo.setInternationalLifetime(mJsonObject3
							.optInt("internationalLifetime"));
					mCardInfo.setIosPrice(mJsonObject3.optInt("iosPrice"));
					mCardInfo.setIsSoldout(mJsonObject3.optInt("isSoldout"));
					mCardInfo.setLifetime(mJsonObject3.optInt("lifetime"));
					mCardInfo.setMemberPrice(mJsonObject3.optDouble("memberprice"));
					mCardInfo.setPoints(mJsonObject3.optInt("points"));
					mCardInfo.setPrice(mJsonObject3.optDouble("price"));
					mCardInfo.setValidTime(mJsonObject3.optString("validtime"));
					mCardInfo.setValidTimeUnit(mJsonObject3.optString("validtimeunit"));
					mCardInfo.setCimgFile(mJsonObject3.optString("cimgfile"));
					mCardInfo.setActivePrice(mJsonObject3.optDouble("activeprice"));
					rst.cards.add(mCardInfo);
				}
			}
			// Stored only after every section parsed, so a non-null toString means the whole parse
			// completed.
			rst.rawJson = strJson;
		} catch (JSONException e) {
			LogTool.e(e);
		}
		return rst;
	}

	public List<CardInfo> getCards() {
		return cards;
	}

	public int getResult() {
		return result;
	}

	@Override
	public String toString() {
		return rawJson;
	}

}

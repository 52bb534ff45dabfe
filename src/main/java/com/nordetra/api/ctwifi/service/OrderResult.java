/*
 * Turns a JSON order reply into package-visible fields. parse never returns null. The JSONObject
 * constructor is the only step that can throw, so malformed JSON leaves every field at its
 * default: result 0, strings null. A missing key gives 0 or an empty string instead.
 */
package com.nordetra.api.ctwifi.service;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单返回结果的解析类
 */
public class OrderResult {
	
	/*
	{
		"result": ..., 
		"errorDescription": "...", 
		"phoneNumber": "...", 
		"standby": "...", 
		"orderID": "..."
	}
	*/
	int result;
	String errorDescription;
	String phoneNumber;
	String standby;
	String orderId;
	
	
	/**
	 * 解析下单返回结果
	 */
	static OrderResult parse(String orderResultString) {
		OrderResult result = new OrderResult();
		try {
			JSONObject jsonObject = new JSONObject(orderResultString);
			// optInt gives 0 if "result" is missing or not numeric.
			result.result = jsonObject.optInt("result");
			result.errorDescription = jsonObject.optString("errorDescription");
			result.phoneNumber = jsonObject.optString("phoneNumber");
			result.standby = jsonObject.optString("standby");
			// The JSON key is spelled "orderID" while the field is orderId.
			result.orderId = jsonObject.optString("orderID");
		} catch (JSONException e) {
			LogTool.e(e);
		}
		return result;
	}
	
	/**
	 * 返回下单状态
     */
    public int getResult() {
        return result;
    }
    
    /**
     * 获取订单号
     */
    public String getOrderId(){
    	return orderId;
    }
    
    @Override
    public String toString() {
    	// Joins the fields as "name: value" pairs separated by "|", printing null for fields never
    	// parsed.
    	StringBuilder orderString = new StringBuilder();
    	orderString.append("result: ");
    	orderString.append(result);
    	orderString.append("|");
    	orderString.append("errorDescription: ");
    	orderString.append(errorDescription);
    	orderString.append("|");
    	orderString.append("phoneNumber: ");
    	orderString.append(phoneNumber);
    	orderString.append("|");
    	orderString.append("standby: ");
    	orderString.append(standby);
    	orderString.append("|");
    	orderString.append("orderId: ");
    	orderString.append(orderId);
        return orderString.toString();
    }
}

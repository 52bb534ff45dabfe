/*
 * Turns a JSON payment reply into fields. The nested standby string is parsed as JSON, and the
 * order number and order time are read from it. A parse error is logged and the partly filled
 * object is still returned, never null.
 */
package com.nordetra.api.ctwifi.service;

import android.text.TextUtils;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {

	/*
	{
		"errorDescription": "...", 
		"phoneNumber": "...", 
		"standby": "{...}", 
		"payType": "...", 
		"result": ...
	}
	*/
	
	int result;
	String errorDescription;
	String phoneNumber;
	String standby;
	String payType;
	String orderNumber;
	JSONObject standbyJson;
	private String orderTime;
	
	static PayResult parse(String payResultString, String payTypeStr) {
		PayResult payResult = new PayResult();
		try {
			JSONObject jsonObject = new JSONObject(payResultString);
			payResult.errorDescription = jsonObject.optString("errorDescription");
			payResult.phoneNumber = jsonObject.optString("phoneNumber");
			payResult.payType = jsonObject.optString("payType");
			payResult.result = jsonObject.optInt("result");
			payResult.standby = jsonObject.optString("standby");
			// If standby is missing, optString gives "" and this constructor throws. That leaves
			// standbyJson, orderNumber and orderTime null while the top-level fields read above
			// keep their values.
			payResult.standbyJson = new JSONObject(payResult.standby);
			// The caller's payTypeStr picks the key, not the parsed payType. "0" reads tn, "1"
			// reads out_trade_no, and anything else, null included, reads partnerorderid.
			if(TextUtils.equals(payTypeStr, "0")){
				payResult.orderNumber = payResult.standbyJson.optString("tn");
			}else if(TextUtils.equals(payTypeStr, "1")){
				payResult.orderNumber = payResult.standbyJson.optString("out_trade_no");
			}else{
				payResult.orderNumber = payResult.standbyJson.optString("partnerorderid");
			}
			payResult.orderTime = payResult.standbyJson.optString("orderTime");
			
		} catch (JSONException e) {
			LogTool.e(e);
		}
		return payResult;
	}
	
	 /**
     * 返回支付状态
     */
    public int getResult() {
        return result;
    }
    
    /**
     * Null when standby was missing or was not valid JSON.
     */
    public JSONObject getStandbyJson(){
    	return standbyJson;
    }
    
    @Override
    public String toString() {
    	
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
    	orderString.append("payType: ");
    	orderString.append(payType);
    	orderString.append("|");
    	orderString.append("orderTime: ");
    	orderString.append(orderTime);
    	orderString.append("|");
    	orderString.append("number: ");
    	orderString.append(orderNumber);
    	orderString.append("|");
    	orderString.append("json: ");
    	orderString.append(standbyJson);
		
    	return orderString.toString();    			
    }
}

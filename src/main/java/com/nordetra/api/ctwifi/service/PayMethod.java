/*
 * Describes one payment option from the card-list reply. CardListResult.fromJson builds one from
 * each element of the pays array.
 */
package com.nordetra.api.ctwifi.service;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class PayMethod {
	
	boolean implement;
	String clientPayTag;
	String name;
	String payStatusUrl;
	String payTag;
	String description;
	String image;
	String id;
	String payResultUrl;
	String clientStatusTag;
	String statusTag;

	static PayMethod fromJson(JSONObject jo){
		PayMethod pm=new PayMethod();
		// The opt calls do not throw on a real object, so the catch only matters for a null
		// argument, which yields an empty instance.
		try {
			pm.clientPayTag=jo.optString("clientPayTag");
			pm.clientStatusTag=jo.optString("clientStatusTag");
			pm.description=jo.optString("description");
			pm.id=jo.optString("id");
			pm.image=jo.optString("image");
			pm.name=jo.optString("name");
			pm.payResultUrl=jo.optString("payResultUrl");
			pm.payStatusUrl=jo.optString("payStatusUrl");
			pm.payTag=jo.optString("payTag");
			pm.statusTag=jo.optString("statusTag");
			// optBoolean yields false when implement is missing or cannot be read as a boolean.
			pm.implement=jo.optBoolean("implement");
		} catch (Exception e) {

			LogTool.e(e);
		}
		
		return pm;
	}
}

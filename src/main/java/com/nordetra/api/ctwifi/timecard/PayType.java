/*
 * Holds one payment option read from a JSON object. The static parse copies each field with opt
 * lookups, and since there are no setters, code outside the package can only read the values
 * through the getters.
 */
package com.nordetra.api.ctwifi.timecard;

import com.nordetra.android.wlandialer.common.LogTool;

import org.json.JSONObject;

public class PayType {

	String clientPayTag;
	String clientStatusTag;
	String description;
	String id;
	String image;
	boolean implement;
	String name;

	String payResultUrl;
	String payStatusUrl;
	String payTag;
	String statusTag;

	public PayType() {
		super();
	}

	public String getClientPayTag() {
		return clientPayTag;
	}

	public String getClientStatusTag() {
		return clientStatusTag;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public boolean isImplement() {
		return implement;
	}

	public String getName() {
		return name;
	}

	public String getPayResultUrl() {
		return payResultUrl;
	}

	public String getPayStatusUrl() {
		return payStatusUrl;
	}

	public String getPayTag() {
		return payTag;
	}

	public String getStatusTag() {
		return statusTag;
	}

	/**
	 * Missing keys become empty strings and implement becomes false; Android's optBoolean also
	 * accepts the string "true". The opt calls do not throw, so the catch only matters if o is
	 * null, in which case an unfilled PayType (null strings, implement false) is returned instead
	 * of null.
	 */
	static PayType parse(JSONObject o) {
		PayType pay = new PayType();
		try {
			pay.clientPayTag = o.optString("clientPayTag");
			pay.clientStatusTag = o.optString("clientStatusTag");
			pay.description = o.optString("description");
			pay.id = o.optString("id");
			pay.image = o.optString("image");
			pay.name = o.optString("name");
			pay.payResultUrl = o.optString("payResultUrl");
			pay.payStatusUrl = o.optString("payStatusUrl");
			pay.payTag = o.optString("payTag");
			pay.statusTag = o.optString("statusTag");
			pay.implement = o.optBoolean("implement");
		} catch (Exception e) {
			LogTool.e(e);
		}
		return pay;
	}
}

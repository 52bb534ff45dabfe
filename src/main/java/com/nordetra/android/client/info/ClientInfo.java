package com.nordetra.android.client.info;

import android.content.Context;

import com.nordetra.wlandialer.Capi;

/**
 * This client as the app's servers know it. The callers pass null for the three strings, which are not used.
 */
public class ClientInfo {
	private final Context context;

	public ClientInfo(Context context, String appId, String channel, String version) {
		this.context = context;
	}

	/** The device's id. */
	public String getClientId() {
		return new Capi().getid(context);
	}
}

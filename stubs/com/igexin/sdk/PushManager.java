/* Stand-in: the Getui push SDK's PushManager (no push service here); initialize gives this install a client id. */
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** Null until initialize has run, as with the real service before it registers. */
	public String getClientid(Context context) {
		return clientId;
	}
}

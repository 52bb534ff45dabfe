/*
 * Stand-in for the Getui push SDK's delivery of a pass-through message: what the SDK's connection to the push server
 * would receive is handed to deliver(), which broadcasts it to the app's receiver as the SDK does: action
 * "com.igexin.sdk.action.<the app's package>", extras "action" = 10001 (a message) and "payload" = its bytes.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public final class PushDelivery {
	/** The "action" extra of a pass-through message. */
	public static final int GET_MSG_DATA = 10001;

	private PushDelivery() {
	}

	public static void deliver(Context context, byte[] payload) {
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_MSG_DATA);
		intent.putExtra("payload", payload);
		context.sendBroadcast(intent);
	}
}

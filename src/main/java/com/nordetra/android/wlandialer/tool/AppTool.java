package com.nordetra.android.wlandialer.tool;

import android.content.Context;

import com.nordetra.android.wlandialer.util.WlanUtils;

public class AppTool {

	/**
	 * Closes the loading dialog that WlanUtils.showProgressDialog opened, if one shows.
	 */
	public static void dismissLoading() {
		WlanUtils.dismissProgressDialog();
	}

	/**
	 * Checks the stored session token with the app's server (tw.Token.Check), if there is one.
	 */
	public static void tokenIdentify(Context context) {
		WlanUtils.checkTokenIfPresent(context);
	}
}

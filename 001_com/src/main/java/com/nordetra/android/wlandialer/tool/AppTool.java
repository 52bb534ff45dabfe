package com.nordetra.android.wlandialer.tool;

import com.nordetra.android.wlandialer.util.WlanUtils;

public class AppTool {

	/**
	 * Closes the loading dialog that WlanUtils.showProgressDialog opened, if one shows.
	 */
	public static void dismissLoading() {
		WlanUtils.dismissProgressDialog();
	}
}
